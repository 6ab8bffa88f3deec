package com.cyvalix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvalix.R;
import com.cyvalix.WeekPlanApp;
import com.cyvalix.db.TodoStore;
import com.cyvalix.model.PlanSettings;
import com.cyvalix.twopane.CalendarWeekFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Calendar;

/** The week pages, to-dos, paste, clear week and back key on the phone dashboard as the app builds it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class PhoneDashboardTest extends AppTestBase {
    /**
     * Set by start(); every helper reads the activity built by the current test.
     */
    private DashboardActivity activity;

    /**
     * The intent is a parameter so that a test can start the dashboard as the target of an
     * ACTION_SEND share.
     */
    private void start(Intent intent) {
        activity = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        idle();
    }

    private void start() {
        start(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * Takes the adapter's item at the current pager position, which is 1 after start and again
     * after every swipe settles.
     */
    private CalendarWeekFragment page() {
        return (CalendarWeekFragment) activity.pagerAdapter.getItem(activity.pager.getCurrentItem());
    }

    private PlanSettings day(int page, int position) {
        return activity.days[page].getAdapter().getEntry(position);
    }

    /**
     * Exactly one day of the middle week is locked, and at start that day is today, so this finds
     * today's row; -1 means no day is locked.
     */
    private int lockedPosition() {
        for (int i = 0; i < 7; i++) if (day(1, i).isLocked()) return i;
        return -1;
    }

    /**
     * Runs 100 ms of main-looper time first so that pending layout and posted updates are applied.
     * It then maps the adapter position to a child index by subtracting the first visible
     * position, which is 0 when all seven rows fit.
     */
    private View row(int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView list = page().getListView();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Children of layout_desc come in pairs per to-do: the text view sits at even index 2*i and
     * its editor at 2*i+1, which is why the double-tap tests take the editor from child 1.
     */
    private TextView todoView(int position, int index) {
        return (TextView) ((LinearLayout) row(position).findViewById(R.id.layout_desc)).getChildAt(2 * index);
    }

    @Test
    public void weekPagerShowsThreeWeeksFromFirstDayAndSwipesTogether() throws Exception {
        // With Monday as the first day, page 1's first entry must fall on a Monday whatever today
        // is.
        prefs().edit().putInt("firstDayOfWeek", Calendar.MONDAY).commit();
        start();
        // Three pages (previous, current and next week), with the current week in the middle.
        assertEquals(3, activity.pagerAdapter.getCount());
        assertEquals(1, activity.pager.getCurrentItem());
        Calendar monday = Calendar.getInstance();
        monday.setTime(WeekPlanApp.isoDateFormat.parse(day(1, 0).getDate()));
        assertEquals(Calendar.MONDAY, monday.get(Calendar.DAY_OF_WEEK));
        assertEquals(7, activity.days[1].getAdapter().getCount());
        int locked = lockedPosition();
        assertEquals(TODAY, day(1, locked).getDate());
        assertTrue(day(1, locked).isToday());
        // From the current Monday, subtracting 7 gives the previous page's first day; adding 14 to
        // that gives the next page's first day.
        monday.add(Calendar.DATE, -7);
        assertEquals(WeekPlanApp.isoDateFormat.format(monday.getTime()), day(0, 0).getDate());
        monday.add(Calendar.DATE, 14);
        String nextMonday = WeekPlanApp.isoDateFormat.format(monday.getTime());
        assertEquals(nextMonday, day(2, 0).getDate());

        // After a swipe the pager re-centres on item 1 and shifts the pages, so next week is now
        // held in days[1].
        swipeTo(activity.pager, 2);
        assertEquals(1, activity.pager.getCurrentItem());
        assertEquals(nextMonday, day(1, 0).getDate());
        swipeTo(activity.pager, 0);
        swipeTo(activity.pager, 0);
        // monday is currently the current Monday plus 7; two swipes back and minus 14 land on the
        // week before the original one.
        monday.add(Calendar.DATE, -14);
        assertEquals(WeekPlanApp.isoDateFormat.format(monday.getTime()), day(1, 0).getDate());
    }

    @Test
    public void recreatedDashboardShowsAndSwipesItsWeeks() throws Exception {
        prefs().edit().putInt("firstDayOfWeek", Calendar.MONDAY).commit();
        // recreate() rebuilds the activity from saved state; the pages must still be filled and
        // must still swipe afterwards.
        activity = Robolectric.buildActivity(DashboardActivity.class).setup().recreate().get();
        idle();
        String monday = day(1, 0).getDate();
        assertEquals(TODAY, day(1, lockedPosition()).getDate());
        // Swiping forward moves the old middle week into days[0], so its first date must match the
        // one read before the swipe.
        swipeTo(activity.pager, 2);
        assertEquals(monday, day(0, 0).getDate());
    }

    @Test
    public void addTodoByDoneKeyAndDayButton() {
        start();
        int today = lockedPosition();
        EditText input = (EditText) row(today).findViewById(R.id.edit_todo);
        input.setText("Buy milk");
        // DONE on text without a time stores an untimed to-do at 23:59, and its text view appears
        // at index 0.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(TODAY + "|Buy milk|23:59|0|1|0\n", todos());
        assertNotNull(todoView(today, 0));

        View row = row(today);
        input = (EditText) row.findViewById(R.id.edit_todo);
        // A leading time and a number are read as start time and minutes. "9:30 45 Gym" stores the
        // title "Gym " with its trailing space and time 9:30, and starts a calendar insert that
        // ends 45 min (2,700,000 ms) after a 9:30 begin.
        input.setText("9:30 45 Gym");
        // The day button adds a to-do just as the DONE key does.
        row.findViewById(R.id.btn_day).performClick();
        assertEquals(TODAY + "|Buy milk|23:59|0|1|0\n" + TODAY + "|Gym |9:30|1|1|0\n", todos());
        Intent event = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Gym ", event.getStringExtra(CalendarContract.Events.TITLE));
        long begin = event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
        assertEquals(45 * 60 * 1000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) - begin);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(begin);
        assertEquals(9, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, start.get(Calendar.MINUTE));

        String before = todos();
        input = (EditText) row(today).findViewById(R.id.edit_todo);
        // Empty input adds nothing, so the stored rows stay as they were.
        input.setText("");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(before, todos());
    }

    @Test
    public void fourDigitTimeIsReadAndAnInvalidOneStaysUntimed() {
        start();
        EditText input = (EditText) row(lockedPosition()).findViewById(R.id.edit_todo);
        input.setText("0930 Gym");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        input = (EditText) row(lockedPosition()).findViewById(R.id.edit_todo);
        // "2400" is not accepted as a time, so the whole text stays the title and the to-do is
        // untimed. "0930", by contrast, is stored as 09:30 with its leading zero.
        input.setText("2400 Late");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(TODAY + "|Gym |09:30|1|1|0\n" + TODAY + "|2400 Late|23:59|0|1|0\n", todos());
    }

    @Test
    public void tappingADayMovesTheLockAndShowsItsInput() {
        start();
        // Any day other than the locked one: position 0, unless today is at position 0.
        int other = lockedPosition() == 0 ? 1 : 0;
        View row = row(other);
        // Only the locked day shows layout_collapse; clicking another row must move the lock so
        // that exactly one day stays locked and the new one expands.
        assertEquals(View.GONE, row.findViewById(R.id.layout_collapse).getVisibility());
        page().getListView().performItemClick(row, other, other);
        assertTrue(day(1, other).isLocked());
        int locked = 0;
        for (int i = 0; i < 7; i++) if (day(1, i).isLocked()) locked++;
        assertEquals(1, locked);
        assertEquals(View.VISIBLE, row(other).findViewById(R.id.layout_collapse).getVisibility());
    }

    @Test
    public void singleTapTogglesDone() {
        insertTodo(TODAY, "Read", 1);
        start();
        int today = lockedPosition();
        TextView todo = todoView(today, 0);
        // A tap strikes the text through, turns it gray and stores 0 in the fifth field; a second
        // tap clears the strike and stores 1 again.
        tap(todo);
        assertTrue((todo.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(activity.getResources().getColor(R.color.Gray), todo.getCurrentTextColor());
        assertEquals(TODAY + "|Read|23:59|0|0|0\n", todos());
        tap(todo);
        assertEquals(0, todo.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals(TODAY + "|Read|23:59|0|1|0\n", todos());
    }

    @Test
    public void doubleTapEditsAndEmptyDoneDeletes() {
        insertTodo(TODAY, "Read", 1);
        start();
        int today = lockedPosition();
        TextView todo = todoView(today, 0);
        // A double tap hides the text view and shows its editor, child 1 of the to-do's parent;
        // DONE writes the new text to both the store and the text view.
        doubleTap(todo);
        EditText editor = (EditText) ((LinearLayout) todo.getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, editor.getVisibility());
        assertEquals(View.GONE, todo.getVisibility());
        editor.setText("Read a book");
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(TODAY + "|Read a book|23:59|0|1|0\n", todos());
        assertEquals("Read a book", todo.getText().toString());

        todo = todoView(today, 0);
        doubleTap(todo);
        editor = (EditText) ((LinearLayout) todo.getParent()).getChildAt(1);
        // Saving empty text deletes the to-do row entirely instead of leaving a blank one.
        editor.setText("");
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("", todos());
    }

    @Test
    public void longPressCopiesCutsAndSharesThenLongPressOnADayPastes() throws Exception {
        long id = insertTodo(TODAY, "Call Bob", 1);
        start();
        int today = lockedPosition();
        int other = today == 0 ? 1 : 0;
        String otherDate = day(1, other).getDate();

        // The long press itself puts the to-do's text on the system clipboard before any menu item
        // is chosen; the quick menu then picks copy, cut or share.
        longPress(todoView(today, 0));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Call Bob", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        clickQuickMenu(activity, R.id.action_copy);
        // copyPending is a static flag on the activity class; the next long press on a day's
        // button pastes into that day.
        assertTrue(DashboardActivity.copyPending);
        // Pasting a copy onto today keeps the original, which gives two identical rows.
        row(today).findViewById(R.id.btn_day).performLongClick();
        assertEquals(TODAY + "|Call Bob|23:59|0|1|0\n" + TODAY + "|Call Bob|23:59|0|1|0\n", todos());

        longPress(todoView(today, 0));
        clickQuickMenu(activity, R.id.action_cut);
        // Moves the lock to the other day before pasting, so the cut row's date becomes otherDate
        // and cutPending is cleared.
        page().getListView().performItemClick(row(other), other, other);
        row(other).findViewById(R.id.btn_day).performLongClick();
        assertTrue(todos().startsWith(otherDate + "|Call Bob|"));
        assertFalse(DashboardActivity.cutPending);

        longPress(todoView(today, 0));
        clickQuickMenu(activity, R.id.action_share);
        // Share starts ACTION_SEND directly, not wrapped in a chooser, with the to-do text as
        // EXTRA_TEXT.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Call Bob", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void copiedTodoIsSyncedOnce() throws Exception {
        // A signed-up user, so that openSyncFromAccountMenu has an account to sync with.
        int uid = signUpOnServer("ann", "secret", Calendar.SUNDAY);
        prefs().edit().putInt("userId", uid).commit();
        long id = insertTodo(TODAY, "Call Bob", 1);
        TodoStore store = new TodoStore(RuntimeEnvironment.getApplication()).open();
        // Backdates the original's created value in the store before the dashboard starts and
        // before the copy is made.
        ContentValues earlier = new ContentValues();
        earlier.put("created", 1000);
        store.updateEntry(earlier, (int) id);
        store.close();
        start();
        int today = lockedPosition();
        longPress(todoView(today, 0));
        clickQuickMenu(activity, R.id.action_copy);
        row(today).findViewById(R.id.btn_day).performLongClick();
        openSyncFromAccountMenu(activity);
        assertEquals(TODAY + "|Call Bob|23:59|0|1|0\n" + TODAY + "|Call Bob|23:59|0|1|0\n", todos());
        // Two local rows end up as exactly two server rows, so the copy was sent once and not
        // merged into the original or duplicated.
        assertEquals(2, server.rowsOf(uid).size());
    }

    @Test
    public void sharedTextIsInsertedOnLongPressedDayAndClosesTheActivity() {
        // Started as the target of a text/plain share; a long press on a day button inserts the
        // shared text into that day and then finishes the activity.
        start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Shared note"));
        int today = lockedPosition();
        row(today).findViewById(R.id.btn_day).performLongClick();
        assertEquals(TODAY + "|Shared note|23:59|0|1|0\n", todos());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearWeekSoftDeletesOnlyDoneTodosOfTheShownWeek() {
        // Status 0 marks a to-do as done. Only the done to-do of the shown week gets its sixth
        // field set to 1; the open one and next week's done one keep 0.
        insertTodo(TODAY, "Done", 0);
        insertTodo(TODAY, "Open", 1);
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DATE, 7);
        String nextWeek = WeekPlanApp.isoDateFormat.format(next.getTime());
        insertTodo(nextWeek, "Later", 0);
        start();
        clickMenu(activity, R.id.action_clear_todo);
        assertEquals(TODAY + "|Done|23:59|0|0|1\n" + TODAY + "|Open|23:59|0|1|0\n" + nextWeek + "|Later|23:59|0|0|0\n", todos());
        // The page rebuilds without the soft-deleted row, leaving one to-do, which is two children
        // of layout_desc (text and editor).
        assertEquals(1, ((LinearLayout) row(lockedPosition()).findViewById(R.id.layout_desc)).getChildCount() / 2);
    }

    @Test
    public void backClearsEditingThenReturnsToTodaysWeekThenFinishes() throws Exception {
        insertTodo(TODAY, "Read", 1);
        start();
        // Enters edit mode on a to-do before the first back press.
        doubleTap(todoView(lockedPosition(), 0));
        // The first back press only leaves editing and shows the text view again.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, todoView(lockedPosition(), 0).getVisibility());

        swipeTo(activity.pager, 2);
        // On another week, back returns the pager to today's week instead of finishing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(TODAY, day(1, lockedPosition()).getDate());

        // Back finishes only when nothing is being edited and today's week is shown.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
