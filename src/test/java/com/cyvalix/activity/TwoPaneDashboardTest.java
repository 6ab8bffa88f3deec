package com.cyvalix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvalix.R;
import com.cyvalix.WeekPlanApp;
import com.cyvalix.model.PlanSettings;
import com.cyvalix.twopane.TwoPaneWeekFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Calendar;

/** The two-pane dashboard through its own classes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class TwoPaneDashboardTest extends AppTestBase {
    /**
     * Set by start() or by a recreate; every helper reads this instance.
     */
    private DashboardTwoPaneActivity activity;

    private void start(Intent intent) {
        activity = Robolectric.buildActivity(DashboardTwoPaneActivity.class, intent).setup().get();
        idle();
    }

    private void start() {
        start(new Intent(Intent.ACTION_MAIN));
    }

    private TwoPaneWeekFragment page() {
        return (TwoPaneWeekFragment) activity.pagerAdapter.getItem(activity.pager.getCurrentItem());
    }

    private PlanSettings day(int page, int position) {
        // getDays() entries are cast to PlanSettings; page 1 is the current week.
        return (PlanSettings) activity.days[page].getDays().get(position);
    }

    private int lockedPosition() {
        for (int i = 0; i < 7; i++) if (day(1, i).isLocked()) return i;
        return -1;
    }

    /**
     * The children of container are the seven columns in week order, so child i is the day at
     * position i; the 100 ms idle lets pending updates re-render first.
     */
    private View column(int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((ViewGroup) page().getView().findViewById(R.id.container)).getChildAt(position);
    }

    /**
     * A column's first child is its day-name button, which the locked day hides.
     */
    private View dayNameButton(int position) {
        return ((ViewGroup) column(position)).getChildAt(0);
    }

    /**
     * Same pairing as on the phone: to-do text views sit at even indices of layout_desc, each
     * followed by its editor.
     */
    private TextView todoView(int position, int index) {
        return (TextView) ((LinearLayout) column(position).findViewById(R.id.layout_desc)).getChildAt(2 * index);
    }

    @Test
    public void turningThePhoneDashboardSwitchesLayouts() {
        // Rotating the phone dashboard to landscape starts the two-pane activity and finishes the
        // phone one; portrait does the reverse for the two-pane one.
        ActivityController<DashboardActivity> phone = Robolectric.buildActivity(DashboardActivity.class).setup();
        RuntimeEnvironment.setQualifiers("+land");
        phone.configurationChange();
        Intent next = shadowOf(phone.get()).getNextStartedActivity();
        assertEquals(DashboardTwoPaneActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(phone.get().isFinishing());

        // Still in landscape from the first half, so the two-pane activity starts normally before
        // it is turned back to portrait.
        ActivityController<DashboardTwoPaneActivity> twoPane = Robolectric.buildActivity(DashboardTwoPaneActivity.class).setup();
        RuntimeEnvironment.setQualifiers("+port");
        twoPane.configurationChange();
        next = shadowOf(twoPane.get()).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(twoPane.get().isFinishing());
    }

    @Test
    public void sevenColumnsFromFirstDayWithTodayWideAndWeeksMove() throws Exception {
        prefs().edit().putInt("firstDayOfWeek", Calendar.MONDAY).commit();
        start();
        Calendar monday = Calendar.getInstance();
        monday.setTime(WeekPlanApp.isoDateFormat.parse(day(1, 0).getDate()));
        assertEquals(Calendar.MONDAY, monday.get(Calendar.DAY_OF_WEEK));
        assertEquals(7, ((ViewGroup) page().getView().findViewById(R.id.container)).getChildCount());
        int today = lockedPosition();
        assertEquals(TODAY, day(1, today).getDate());
        // Today's column gets layout weight 3.3 and its day-name button is hidden.
        assertEquals(3.3f, ((LinearLayout.LayoutParams) column(today).getLayoutParams()).weight, 0.001);
        assertEquals(View.GONE, dayNameButton(today).getVisibility());

        // A swipe forward re-centres on item 1 with next week there; monday advances 7 days for
        // the new middle page and 7 more for page 2.
        swipeTo(activity.pager, 2);
        monday.add(Calendar.DATE, 7);
        assertEquals(1, activity.pager.getCurrentItem());
        assertEquals(WeekPlanApp.isoDateFormat.format(monday.getTime()), day(1, 0).getDate());
        monday.add(Calendar.DATE, 7);
        assertEquals(WeekPlanApp.isoDateFormat.format(monday.getTime()), day(2, 0).getDate());

        // Cloned so that the expected value does not depend on the page's calendar object;
        // nextMonth followed by two previousMonth calls must net one month back.
        Calendar shown = (Calendar) page().getCalendar().clone();
        page().nextMonth();
        shown.add(Calendar.MONTH, 1);
        assertEquals(shown.getTime(), page().getCalendar().getTime());
        page().previousMonth();
        page().previousMonth();
        shown.add(Calendar.MONTH, -2);
        assertEquals(shown.getTime(), page().getCalendar().getTime());
    }

    @Test
    public void recreatedDashboardShowsAndSwipesItsWeeks() throws Exception {
        // Recreate rebuilds from saved state; the middle page must still hold today and must still
        // shift on a swipe.
        activity = Robolectric.buildActivity(DashboardTwoPaneActivity.class).setup().recreate().get();
        idle();
        String first = day(1, 0).getDate();
        assertEquals(TODAY, day(1, lockedPosition()).getDate());
        swipeTo(activity.pager, 2);
        assertEquals(first, day(0, 0).getDate());
    }

    @Test
    public void tappingADayNameMovesTheLock() {
        start();
        int other = lockedPosition() == 0 ? 1 : 0;
        // Clicking a day name moves the lock there, so exactly one day is locked and that column
        // shows its input area.
        dayNameButton(other).performClick();
        int locked = 0;
        for (int i = 0; i < 7; i++) if (day(1, i).isLocked()) locked++;
        assertEquals(1, locked);
        assertTrue(day(1, other).isLocked());
        assertEquals(View.VISIBLE, column(other).findViewById(R.id.layout_collapse).getVisibility());
    }

    @Test
    public void addTodoByDayButtonAndDoneKey() {
        start();
        int today = lockedPosition();
        ((EditText) column(today).findViewById(R.id.edit_todo)).setText("  Milk  ");
        // The padded text is trimmed on save, so "  Milk  " is stored as "Milk".
        column(today).findViewById(R.id.btn_day).performClick();
        assertEquals(TODAY + "|Milk|23:59|0|1|0\n", todos());

        EditText input = (EditText) column(today).findViewById(R.id.edit_todo);
        input.setText("18:00 90 Dinner");
        // "18:00 90 Dinner" stores "Dinner " at 18:00 and opens a calendar insert spanning 90 min,
        // which is 5,400,000 ms.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(TODAY + "|Milk|23:59|0|1|0\n" + TODAY + "|Dinner |18:00|1|1|0\n", todos());
        Intent event = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Dinner ", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(90 * 60 * 1000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0)
                - event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // The new to-do is rendered in the column right away.
        assertEquals(View.VISIBLE, todoView(today, 0).getVisibility());

        input = (EditText) column(today).findViewById(R.id.edit_todo);
        input.setText("");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Empty input adds nothing, so two rows remain.
        assertEquals(2, todos().split("\n").length);
    }

    @Test
    public void singleTapTogglesAndDoubleTapEdits() {
        insertTodo(TODAY, "Read", 1);
        start();
        int today = lockedPosition();
        TextView todo = todoView(today, 0);
        // A tap toggles between done (strike-through, fifth field 0) and open (fifth field 1).
        tap(todo);
        assertTrue((todo.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(TODAY + "|Read|23:59|0|0|0\n", todos());
        tap(todo);
        assertEquals(TODAY + "|Read|23:59|0|1|0\n", todos());

        // A double tap shows the editor at child 1 of the to-do's parent; DONE saves the text, and
        // saving empty text deletes the row.
        doubleTap(todo);
        EditText editor = (EditText) ((LinearLayout) todo.getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, editor.getVisibility());
        editor.setText("Read more");
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(TODAY + "|Read more|23:59|0|1|0\n", todos());

        todo = todoView(today, 0);
        doubleTap(todo);
        editor = (EditText) ((LinearLayout) todo.getParent()).getChildAt(1);
        editor.setText("");
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("", todos());
    }

    @Test
    public void copyCutAndShareThenPasteOnADay() throws Exception {
        insertTodo(TODAY, "Call Bob", 1);
        start();
        int today = lockedPosition();
        int other = today == 0 ? 1 : 0;
        String otherDate = day(1, other).getDate();

        longPress(todoView(today, 0));
        clickQuickMenu(activity, R.id.action_copy);
        // On this layout, a long click on another day's name button pastes the copy there and also
        // locks that day.
        dayNameButton(other).performLongClick();
        assertEquals(TODAY + "|Call Bob|23:59|0|1|0\n" + otherDate + "|Call Bob|23:59|0|1|0\n", todos());
        assertTrue(day(1, other).isLocked());

        // Locks today again before cutting from the other day.
        dayNameButton(today).performClick();
        longPress(todoView(other, 0));
        clickQuickMenu(activity, R.id.action_cut);
        // Cutting the other day's copy and long-pressing today's input field moves it back, so
        // both rows are dated today again.
        column(today).findViewById(R.id.edit_todo).performLongClick();
        assertEquals(TODAY + "|Call Bob|23:59|0|1|0\n" + TODAY + "|Call Bob|23:59|0|1|0\n", todos());

        longPress(todoView(today, 0));
        clickQuickMenu(activity, R.id.action_cut);
        // Cuts one of today's rows, locks the other day and pastes on its day button. A split
        // length of 2 means each date now appears exactly once, e.g. "A|x\nB|y\n".split("A")
        // yields two parts.
        dayNameButton(other).performClick();
        column(other).findViewById(R.id.btn_day).performLongClick();
        assertEquals(2, todos().split(TODAY).length);
        assertEquals(2, todos().split(otherDate).length);
        // pendingEntryId is static and returns to -1 once the cut has been pasted.
        assertEquals(-1, DashboardTwoPaneActivity.pendingEntryId);
        // Locks today again before the share step.
        dayNameButton(today).performClick();

        longPress(todoView(today, 0));
        clickQuickMenu(activity, R.id.action_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Call Bob", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharedTextIsInsertedAndTheActivityCloses() {
        start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Shared note"));
        // A long press on the locked day's button inserts the shared text and finishes the
        // activity.
        column(lockedPosition()).findViewById(R.id.btn_day).performLongClick();
        assertEquals(TODAY + "|Shared note|23:59|0|1|0\n", todos());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearWeekAndAccountMenu() {
        insertTodo(TODAY, "Done", 0);
        insertTodo(TODAY, "Open", 1);
        start();
        clickMenu(activity, R.id.action_clear_todo);
        // Only the done to-do of the shown week is soft-deleted; its column then shows one to-do,
        // which is two children of layout_desc.
        assertEquals(TODAY + "|Done|23:59|0|0|1\n" + TODAY + "|Open|23:59|0|1|0\n", todos());
        assertEquals(1, ((LinearLayout) column(lockedPosition()).findViewById(R.id.layout_desc)).getChildCount() / 2);

        // The logout item opens a dialog listing two entries, and choosing index 1 opens the
        // subscribe dialog.
        clickMenu(activity, R.id.action_logout);
        assertEquals(2, activity.logoutDialog.<android.widget.ListView>findViewById(R.id.list_dialog).getAdapter().getCount());
        clickDialogItem(1);
        assertTrue(activity.subscribeDialog.isShowing());
    }

    @Test
    public void updateBroadcastTogglesProgressAndRendersThePage() {
        start();
        activity.sendBroadcast(new Intent("com.cyvalix.update").putExtra("progress", true));
        idle();
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        // Inserted while progress is shown, so it appears only if the progress-false broadcast
        // re-renders the page.
        insertTodo(TODAY, "Synced", 1);
        activity.sendBroadcast(new Intent("com.cyvalix.update").putExtra("progress", false));
        idle();
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals("Synced", todoView(lockedPosition(), 0).getText().toString());
    }
}
