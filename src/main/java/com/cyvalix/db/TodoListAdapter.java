package com.cyvalix.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.provider.CalendarContract;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.cyvalix.R;
import com.cyvalix.WeekPlanApp;
import com.cyvalix.model.EditorState;
import com.cyvalix.model.PlanSettings;
import com.cyvalix.ui.KeyAwareEditText;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class TodoListAdapter extends ArrayAdapter {
    Context context;
    private LayoutInflater inflater;
    /**
     * Holds PlanSettings days; getEntry and getView cast each item to that type.
     */
    private List items;
    String tag = "DEBUG";
    private boolean initialized = false;
    /**
     * Set by every getView call to that row's description layout, so renderRows always fills the
     * row built most recently, whichever day it is called for.
     */
    private LinearLayout container;

    public TodoListAdapter(List items, Context c) {
        super(c, R.layout.row_todo_list_old, items);
        this.items = items;
        this.context = c;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Opens its own store per call. Timed rows display as "time desc". Today a timed entry is
     * past once its time has passed: at 14:00, 09:30 is past and 16:00 is not. Every other entry
     * follows the day's isPast.
     */
    private ArrayList loadEntries(PlanSettings thisSettings) {
        TodoStore store = new TodoStore(context);
        store.open();
        ArrayList<EditorState> newList = new ArrayList<EditorState>();
        Cursor entries = store.queryByDate(thisSettings.getDate());

        // moveToFirst is only reached for a non-empty cursor; an empty day returns an empty list.
        if (entries.getCount() > 0) {
            entries.moveToFirst();
            while (!entries.isAfterLast()) {
                EditorState entry = new EditorState();
                boolean isTimeSet = entries.getInt(entries.getColumnIndex("time_set")) == 1;
                entry.setTimed(isTimeSet);
                String desc = entries.getString(entries.getColumnIndex("desc"));
                if (isTimeSet) {
                    String time = entries.getString(entries.getColumnIndex("time"));
                    desc = time + " " + desc;
                }
                entry.setText(desc);
                entry.setId(entries.getInt(entries.getColumnIndex("_id")));
                entry.setActive(entries.getInt(entries.getColumnIndex("active")) == 1);
                entry.setEnabled(true);
                if (thisSettings.isToday() && isTimeSet) {
                    String time = entries.getString(entries.getColumnIndex("time"));
                    GregorianCalendar today = new GregorianCalendar();
                    // Stored times come from saveEntry in H:MM or HH:MM form, so the split yields
                    // hour and minute; 09:30 gives 9 and 30.
                    String[] fromTime = time.split(":");
                    final int hourFrom = Integer.parseInt(fromTime[0]);
                    final int minutesFrom = Integer.parseInt(fromTime[1]);
                    // Both calendars carry the current date and seconds, and this one is built
                    // after today, so an entry at the current minute is not yet past.
                    Calendar fromTodoTime = Calendar.getInstance();
                    fromTodoTime.set(Calendar.HOUR_OF_DAY, hourFrom);
                    fromTodoTime.set(Calendar.MINUTE, minutesFrom);
                    entry.setPast(fromTodoTime.before(today));
                }
                else{
                    entry.setPast(thisSettings.isPast());
                }

                newList.add(entry);

                entries.moveToNext();
            }
        }

        // Cursor and store are closed before returning, so the list holds plain copies with no
        // link to the database.
        entries.close();
        store.close();
        return newList;
    }

    /**
     * Opens a store only for this write; the store also stamps modified into the bundle.
     */
    void updateEntry(ContentValues bundle, int id) {
        TodoStore store = new TodoStore(context);
        store.open();
        store.updateEntry(bundle, id);
        store.close();
    }

    /**
     * Saves nothing for empty text. A note whose first word is a valid time and that has a second
     * word is stored timed; anything else, including a single word, is stored untimed with the
     * whole text as description. Examples: "0930 45 Dentist" stores 09:30, a 45-minute event and
     * title "Dentist "; "9:30 Call mom" stores 9:30, duration 0 and title "Call mom "; "Buy milk"
     * stays untimed.
     */
    private void saveEntry(String noteText, final PlanSettings thisSettings) {
        // Save Entry to database
        if (noteText.length() > 0) {
            TodoStore store = new TodoStore(context);
            store.open();

            ContentValues bundle = new ContentValues();
            final int hourFrom;
            final int minutesFrom;
            final int durationMinutes;
            final String title;
            // Set only when the note starts with a valid time; triggers the calendar event
            Calendar beginTime = null;

            // split keeps empty words between double spaces, so "09:30  Call" has an empty second
            // word and is saved untimed.
            String[] words = noteText.split(" ");

            if (words.length < 2) {
                // 23:59 is the placeholder time for untimed rows, so queryByDate's time ordering
                // puts them after the day's timed rows.
                bundle.put("time", "23:59");
                bundle.put("time_set", 0);
                hourFrom = 0;
                minutesFrom = 0;
                durationMinutes = 0;
                title = noteText;
            } else {

                final String timeFrom = words[0];
                final String timeDuration = words[1];


                // Accepts 0:00 to 23:59 with one- or two-digit hours; 24:00 or 9:5 fail here and
                // then fail the four-character check as well.
                if (timeFrom.contains(":") && timeFrom.matches("([01]?[0-9]|2[0-3]):[0-5][0-9]") && timeDuration.length() != 0) {
                    beginTime = new GregorianCalendar();
                    try {
                        // If the day's date does not parse, beginTime keeps today's date and only
                        // hour and minute are set.
                        beginTime.setTime(WeekPlanApp.isoDateFormat.parse(thisSettings.getDate()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    String[] fromTime = timeFrom.split(":");
                    hourFrom = Integer.parseInt(fromTime[0]);
                    minutesFrom = Integer.parseInt(fromTime[1]);
                    beginTime.set(Calendar.HOUR_OF_DAY, hourFrom);
                    beginTime.set(Calendar.MINUTE, minutesFrom);

                    // A numeric second word is the duration in minutes and the title starts at the
                    // third word; otherwise the duration is 0 and the title starts at the second.
                    if (isNumeric(timeDuration)) {
                        durationMinutes = Integer.parseInt(timeDuration);
                        String lastDesc = "";
                        for (int i = 0; i < words.length; i++) {
                            if (i > 1) {
                                // A note of exactly "09:30 45" leaves no third word, so it is
                                // saved with an empty title.
                                lastDesc += words[i] + " ";
                            }
                        }
                        title = lastDesc;
                    } else {
                        String lastDesc = "";
                        for (int i = 0; i < words.length; i++) {
                            if (i != 0) {
                                lastDesc += words[i] + " ";
                            }
                        }
                        durationMinutes = 0;
                        title = lastDesc;
                    }

                    bundle.put("time", timeFrom);
                    bundle.put("time_set", 1);

                } else if (timeFrom.length() == 4) {
                    // Four characters are read as HHMM: "0930" becomes "09:30" and passes the same
                    // range check, while "abcd" becomes "ab:cd" and is saved untimed.
                    String timeFromEdit = timeFrom.substring(0, 2) + ":" + timeFrom.substring(2, 4);
                    if (timeFromEdit.matches("([01]?[0-9]|2[0-3]):[0-5][0-9]") && timeDuration.length() != 0) {
                        beginTime = new GregorianCalendar();
                        try {
                            beginTime.setTime(WeekPlanApp.isoDateFormat.parse(thisSettings.getDate()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        String[] fromTime = timeFromEdit.split(":");
                        hourFrom = Integer.parseInt(fromTime[0]);
                        minutesFrom = Integer.parseInt(fromTime[1]);
                        beginTime.set(Calendar.HOUR_OF_DAY, hourFrom);
                        beginTime.set(Calendar.MINUTE, minutesFrom);

                        if (isNumeric(timeDuration)) {
                            durationMinutes = Integer.parseInt(timeDuration);
                            String lastDesc = "";
                            for (int i = 0; i < words.length; i++) {
                                if (i > 1) {
                                    lastDesc += words[i] + " ";
                                }
                            }
                            title = lastDesc;
                        } else {
                            String lastDesc = "";
                            for (int i = 0; i < words.length; i++) {
                                if (i != 0) {
                                    lastDesc += words[i] + " ";
                                }
                            }
                            durationMinutes = 0;
                            title = lastDesc;
                        }

                        bundle.put("time", timeFromEdit);
                        bundle.put("time_set", 1);

                    } else {
                        bundle.put("time", "23:59");
                        bundle.put("time_set", 0);
                        hourFrom = 0;
                        minutesFrom = 0;
                        durationMinutes = 0;
                        title = noteText;
                    }

                } else {

                    bundle.put("time", "23:59");
                    bundle.put("time_set", 0);
                    hourFrom = 0;
                    minutesFrom = 0;
                    durationMinutes = 0;
                    title = noteText;
                }
            }

            bundle.put("desc", title);
            bundle.put("date", thisSettings.getDate());

            // insertEntry uses the handle set by open() above.
            store.insertEntry("todo", bundle);
            store.close();

            if (beginTime != null) {
                addToCalendar(beginTime, durationMinutes, title);
            }
        }
    }

    private void renderRows(ArrayList<EditorState> thisNotes, final EditText dayInput) {
        // Rebuilds the container from scratch, so repeated calls don't stack views.
        container.removeAllViews();

        for (final EditorState entry : thisNotes) {

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final TextView todoText = new TextView(context);

            // Text view and editor both take the entry's database id as view id, so each id
            // appears twice in the container.
            todoText.setId(entry.getId());
            todoText.setPadding(10, 10, 10, 10);
            todoText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_activated_background));

            // Past entries are gray and others white. Inactive entries are forced gray below.
            if (entry.isPast())
                todoText.setTextColor(context.getResources().getColor(R.color.Gray));
            else
                todoText.setTextColor(context.getResources().getColor(R.color.White));

            todoText.setLayoutParams(param);
            if (entry.isTimed()) {
                // Timed text starts with the stored time plus a space, at least five characters as
                // in "9:30 ", so the span 0 to 5 stays in range; for "09:30 Dentist" it grays
                // exactly the time.
                SpannableString spanString = new SpannableString(entry.getText());
                // Set the text color for first 5 characters
                spanString.setSpan(new ForegroundColorSpan(Color.GRAY), 0, 5, 0);
                todoText.setText(spanString);
            } else {
                todoText.setText(entry.getText());
            }
            entry.setTitleView(todoText);

            final KeyAwareEditText input = new BackKeyEditText(this, context);
            input.setId(entry.getId());
            input.setPadding(10, 10, 10, 10);
            input.setTextColor(context.getResources().getColor(R.color.White));
            input.setLayoutParams(param);
            input.setText(entry.getText());
            input.setBackgroundColor(context.getResources().getColor(R.color.Black));

            input.setImeOptions(EditorInfo.IME_ACTION_DONE); //add this attr to enable DONE button on keyboard
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE); // for multiline
            input.setSingleLine(false); // for multiline
            entry.setInputView(input);
            // Add event when the input text lose focus
            input.setOnFocusChangeListener(new EmptyFocusListener(this));
            // Add event for the keyboard's editor action
            input.setOnEditorActionListener(new TodoEditorActionListener(this, input, todoText, entry));
            // Toggle visibility of input text and text view
            if (entry.isEnabled() && !entry.isFocused()) {
                todoText.setVisibility(View.VISIBLE);
                todoText.setSingleLine(true);
                todoText.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                todoText.setVisibility(View.GONE);
            }
            // The editor shows only when focused; an entry that is disabled and unfocused has both
            // views gone.
            if (entry.isFocused()) {
                input.setVisibility(View.VISIBLE);
            } else {
                input.setVisibility(View.GONE);
            }

            // Render the row as either active (normal mode) or inactive (strikethrough)
            if (entry.isActive()) {
                todoText.setPaintFlags(todoText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                // Render as inactive entry
                todoText.setPaintFlags(todoText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                todoText.setTextColor(context.getResources().getColor(R.color.Gray));
            }

            // Add gesture listener to text view
            final GestureDetector gestureDetector = new GestureDetector(context, new TodoGestureListener(this, thisNotes, entry));
            // Each text view gets its own detector bound to this entry and the whole day list.
            todoText.setOnTouchListener(new GestureTouchListener(this, gestureDetector));
            todoText.setOnClickListener(new EmptyClickListener(this));

            // Text view then editor, so each entry fills two consecutive children of the
            // container.
            container.addView(todoText);
            container.addView(input);
        }

    }

    private void addToCalendar(Calendar beginTime, int durationMinutes, String title) {
        Calendar endTime;
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setType("vnd.android.cursor.item/event")
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis());
        // endTime is the same object as beginTime; the begin millis were already put in the
        // intent, so shifting it here only changes the end. 09:30 with 45 minutes ends at 10:15,
        // and 0 minutes ends at the begin time.
        endTime = beginTime;
        endTime.add(Calendar.MINUTE, durationMinutes);

        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis());
        intent.putExtra(CalendarContract.Events.ALL_DAY, false);
        intent.putExtra(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_PRIVATE);
        intent.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
        intent.setData(CalendarContract.Events.CONTENT_URI);

        // If no installed app handles this insert intent, startActivity throws.
        context.startActivity(intent);
    }

    /**
     * Returns true for an empty string, so callers check the length first. Ten digits or more
     * may not fit an int, so they don't count.
     */
    public static boolean isNumeric(String str) {
        for (char c : str.toCharArray()) {
            if (!Character.isDigit(c)) return false;
        }
        return str.length() < 10;
    }

    final void deleteEntry(int id) {
        TodoStore store = new TodoStore(context);
        store.open();
        store.deleteEntry(id);
        store.close();
    }

    public PlanSettings getEntry(int pos) {
        return (PlanSettings) items.get(pos);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated each time and convertView is ignored, so the listeners and
        // container below always belong to a new view.
        View rowView = inflater.inflate(R.layout.row_todo_list_old, null);
        if (position == 0) {
            rowView.findViewById(R.id.header_line).setVisibility(View.VISIBLE);
        }

        final TextView dayLabel = (TextView) rowView.findViewById(R.id.tv_name_of_day);

        final EditText dayInput = (EditText) rowView.findViewById(R.id.edit_todo);
        final LinearLayout dayCollapse = (LinearLayout) rowView.findViewById(R.id.layout_collapse);
        container = (LinearLayout) rowView.findViewById(R.id.layout_desc);
        final Button dayButton = (Button) rowView.findViewById(R.id.btn_day);

        dayCollapse.setVisibility(View.GONE);

        final PlanSettings thisSettings = (PlanSettings) items.get(position);


        SpannableString dateLabel = null;
        try {
            // Parses the stored yyyy-MM-dd date and prints it as d MMM; with a label of Mon in an
            // English locale the text becomes "MON 14 Mar".
            String dateLabelStr = WeekPlanApp.dayMonthFormat.format(WeekPlanApp.isoDateFormat.parse(thisSettings.getDate()));
            dateLabelStr = thisSettings.getLabel().toUpperCase(Locale.getDefault()) + " " + dateLabelStr;
            dateLabel = new SpannableString(dateLabelStr);

            // Shrink the date part that follows the day label
            int start = dateLabelStr.indexOf(" ");
            int end = dateLabelStr.length();

            // start is the first space, so for "MON 14 Mar" the part " 14 Mar" is drawn at 0.6 of
            // the size.
            dateLabel.setSpan(new RelativeSizeSpan(0.6f), start, end, 0);

        } catch (ParseException e) {
            // On a parse failure dateLabel stays null and the day label shows no text.
            e.printStackTrace();
        }

        if (thisSettings.isToday()) {
            dayButton.setText(context.getString(R.string.today));
            dayLabel.setTextColor(context.getResources().getColorStateList(R.color.white_btn_text));
        } else {
            dayButton.setText(thisSettings.getLabel());
        }

        dayLabel.setText(dateLabel);

        try {
            // In an English locale, week 12 on 14 March prints "12 , 14 March", which splits on
            // the comma to "12 " and " 14 March", giving the hint " 14 March, #12 " followed by
            // the WeekPlan string.
            String dateInputStr = WeekPlanApp.longDateFormat.format(WeekPlanApp.isoDateFormat.parse(thisSettings.getDate()));

            String hintLabel[] = dateInputStr.split(",");
            dayInput.setHint(hintLabel[1] + ", #" + hintLabel[0] + context.getString(R.string.WeekPlan));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        dayCollapse.setPadding(0, 20, 0, 0);

        dayInput.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action saves; returning false lets the editor's default handling
                // run as well.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String noteText = dayInput.getText().toString();
                    Log.v("Store", noteText);
                    saveEntry(noteText, thisSettings);
                    // getEntries still holds the list loaded before this save, so renderRows
                    // redraws without the new note; notifyDataSetChanged then makes the list call
                    // getView again, which reloads from the store.
                    renderRows(thisSettings.getEntries(), dayInput);
                    notifyDataSetChanged();


                }
                return false;
            }
        });
        dayButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The button trims its text, while the Done path saves it as typed.
                String noteText = dayInput.getText().toString().trim();
                Log.v("Store", noteText + "==" + dayInput.getId());
                saveEntry(noteText, thisSettings);
                renderRows(thisSettings.getEntries(), dayInput);
                notifyDataSetChanged();

                InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        dayButton.setOnLongClickListener(new PasteLongClickListener(this, thisSettings, dayInput));

        // Loaded from the store on every getView call and kept on the day; this is the list the
        // handlers above pass to renderRows.
        ArrayList entries = loadEntries(thisSettings);
        thisSettings.setEntries(entries);
        renderRows(entries, dayInput);

        // A locked day shows its collapse section and hides the day label; otherwise the section
        // set GONE above stays hidden.
        if(thisSettings.isLocked()){
            dayCollapse.setVisibility(View.VISIBLE);
            dayLabel.setVisibility(View.GONE);
        }

        return rowView;
    }

}
