package com.cyvalix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cyvalix.db.TodoStore;

class DashboardTwoPaneMenuListener implements AdapterView.OnItemClickListener {

    final DashboardTwoPaneActivity activity;

     DashboardTwoPaneMenuListener(final DashboardTwoPaneActivity activity){
        this.activity=activity;
    }

    @Override
        public void onItemClick(AdapterView parent, View view, int position,
                                long id) {
            switch (position) {
                case 1:
                    // The menu is dismissed after the subscribe menu is requested, so the two
                    // dialogs hand over in that order.
                    activity.showSubscribeMenu();
                    activity.logoutDialog.dismiss();
                    break;
                // Any position other than 1, including 0, logs out.
                default:
                    // Data is wiped before LoginActivity starts, so the login screen sees no
                    // stored user, preferences or tasks.
                    activity.prefs.edit().clear().commit();
                    TodoStore todoStore=new TodoStore(activity);
                    todoStore.open();
                    todoStore.clearTable("todo");
                    todoStore.close();
                    Intent intent = new Intent(activity.getApplicationContext(),
                            LoginActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                    activity.logoutDialog.dismiss();
            }
        }

    }
