/*
 * Exercises EvvaLiaActivity under Robolectric by tapping and long-pressing grid cells and
 * advancing the main looper, then checking which drawables, dialogs and memory views show and
 * which MediaPlayer instances play or loop. setUp gives every raw sound a known length and records
 * each player the activity creates, and helpers look those players up by resource id. Most tests
 * set a memory, then long-press the left handle to make the change, then tap the clutch, because
 * the tests expect each stage to be reachable only through the one before it.
 */
package jp.com.evvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** Drives EvvaLiaActivity as Robolectric starts it; every sound lasts 1 s but change_trial, 6.5 s. */
@RunWith(RobolectricTestRunner.class)
public class EvvaLiaActivityTest {
    /**
     * Lengths the shadow players report; each timed assertion idles by these amounts to reach the
     * end of a sound, so changing one shifts every step that waits on it.
     */
    private static final int SOUND_MS = 1000, CHANGE_TRIAL_MS = 6500;
    /**
     * Filled in creation order by the create listener; JUnit makes a new test instance per method,
     * so the list starts empty in each test but keeps the players of earlier activities when a
     * test calls start again.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<EvvaLiaActivity> controller;
    private EvvaLiaActivity activity;

    @Before
    public void setUp() {
        // The provider compares each player's data source with this one by equals, so only a
        // source built from this resource URI gets CHANGE_TRIAL_MS and every other source gets
        // SOUND_MS; the 0 is the preparation delay.
        DataSource changeTrial = DataSource.toDataSource("android.resource://jp.com.evvalia/" + R.raw.change_trial);
        ShadowMediaPlayer.setMediaInfoProvider(
                source -> new MediaInfo(source.equals(changeTrial) ? CHANGE_TRIAL_MS : SOUND_MS, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        start();
    }

    private void start() {
        // setup() drives the activity through create, start and resume and makes it visible, so
        // its views exist before any tap; calling start again replaces both fields with a fresh
        // activity.
        controller = Robolectric.buildActivity(EvvaLiaActivity.class).setup();
        activity = controller.get();
    }

    private void tap(int id) {
        // performClick returns true only when a click listener ran, so this also checks that the
        // view is wired.
        assertTrue(activity.findViewById(id).performClick());
    }

    private void idle(int ms) {
        // Advances the looper clock and runs every task due in that span, which is how sound
        // completions and delayed steps fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The newest player made for a raw sound, or null. */
    private MediaPlayer player(int raw) {
        // Keeps overwriting, so the last match in creation order wins; after a sound is played
        // twice this returns the newer player, which tests compare with one captured earlier.
        MediaPlayer found = null;
        for (MediaPlayer p : players) {
            if (shadowOf(p).getSourceResId() == raw) found = p;
        }
        return found;
    }

    private boolean playing(int raw) {
        MediaPlayer p = player(raw);
        // A sound that was never created counts as not playing rather than failing.
        return p != null && shadowOf(p).isReallyPlaying();
    }

    private int image(int id) {
        return imageOf((ImageView) activity.findViewById(id));
    }

    private static int imageOf(ImageView view) {
        // Compares by the drawable resource the image was loaded from, not by its pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static int dialogImage(Dialog dialog) {
        // The dialog's content view is expected to hold the image as its first child.
        return imageOf((ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0));
    }

    private void setMemory(int menuItem) {
        // Choosing a menu item and then tapping memory_set plays memory_on; idling one sound
        // length lets it end, so the looping waiting sound has started.
        tap(menuItem);
        tap(R.id.memory_set);
        idle(SOUND_MS);
    }

    /** Sets the memory, makes the change and lets its sound end, then taps the clutch. */
    private void startDrive(int menuItem, int changeMs) {
        setMemory(menuItem);
        // The long press on driver_0_2 is the change; changeMs must cover the change sound, 6500
        // for trial, or the clutch tap would land mid-change.
        assertTrue(activity.findViewById(R.id.driver_0_2).performLongClick());
        idle(changeMs);
        tap(R.id.driver_2_3);
        // Lets mdrive_triger finish, so the drive's start sound is playing on return.
        idle(SOUND_MS);
    }

    @Test
    public void startShowsGridAndMenu() {
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        for (int id : new int[] {R.id.driver_0_0, R.id.driver_1_2, R.id.driver_2_3}) {
            // 106 by 51 on the default qualifiers; the wide-screen test checks the numbers on a
            // landscape screen.
            assertEquals(106, activity.findViewById(id).getLayoutParams().width);
            assertEquals(51, activity.findViewById(id).getLayoutParams().height);
        }
        assertEquals(R.drawable.evvalia_x2_y3, image(R.id.driver_2_3));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.MemoryLayout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.memory_set).getVisibility());
    }

    @Test
    public void wideScreenSizesCellsByHeight() {
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land");
        // The new qualifiers apply only to activities built afterwards, so the one from setUp is
        // replaced.
        start();
        assertEquals(188, activity.findViewById(R.id.driver_1_1).getLayoutParams().width);
        assertEquals(90, activity.findViewById(R.id.driver_1_1).getLayoutParams().height);
    }

    @Test
    public void choosingAMemoryShowsItsScaledImageAndCalls() {
        // Each row: menu item, memory_set image, its width, its height and the call sound.
        int[][] modes = {
            {R.id.memory_accel, R.drawable.memory_accel_b, 40, 124, R.raw.call_accel},
            {R.id.memory_trial, R.drawable.memory_trial_b, 186, 165, R.raw.call_trial},
            {R.id.memory_booster, R.drawable.memory_accel_booster_b, 92, 181, R.raw.call_accelupgrade},
        };
        for (int[] mode : modes) {
            // A fresh activity per row, because choosing a memory hides the menu.
            start();
            tap(mode[0]);
            View memory = activity.findViewById(R.id.memory_set);
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.MemoryLayout).getVisibility());
            assertEquals(View.VISIBLE, memory.getVisibility());
            assertTrue(memory.isClickable());
            assertEquals(mode[1], image(R.id.memory_set));
            assertEquals(mode[2], memory.getLayoutParams().width);
            assertEquals(mode[3], memory.getLayoutParams().height);
            assertTrue(playing(mode[4]));
        }
    }

    @Test
    public void settingTheMemoryShowsTheModeAndLoopsTheWaitingSound() {
        // Each row: menu item, then the images expected on driver_1_1, driver_1_2, driver_1_3 and
        // driver_1_0.
        int[][] modes = {
            {R.id.memory_accel, R.drawable.evvalia_x1_y1_accel, R.drawable.evvalia_x1_y2_accel, R.drawable.evvalia_x1_y3_red, R.drawable.evvalia_x1_y0},
            {R.id.memory_trial, R.drawable.evvalia_x1_y1_trial, R.drawable.evvalia_x1_y2_trial, R.drawable.evvalia_x1_y3_blue, R.drawable.evvalia_x1_y0_trial},
            {R.id.memory_booster, R.drawable.evvalia_x1_y1_booster, R.drawable.evvalia_x1_y2_booster, R.drawable.evvalia_x1_y3_red, R.drawable.evvalia_x1_y0_booster},
        };
        for (int[] mode : modes) {
            start();
            tap(mode[0]);
            tap(R.id.memory_set);
            assertEquals(mode[1], image(R.id.driver_1_1));
            assertEquals(mode[2], image(R.id.driver_1_2));
            assertEquals(mode[3], image(R.id.driver_1_3));
            assertEquals(mode[4], image(R.id.driver_1_0));
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.memory_set).getVisibility());
            assertTrue(playing(R.raw.memory_on));
            // waiting must not start until memory_on ends one sound length later, and then it
            // loops.
            assertFalse(playing(R.raw.waiting));
            idle(SOUND_MS);
            assertTrue(playing(R.raw.waiting));
            assertTrue(player(R.raw.waiting).isLooping());
        }
    }

    @Test
    public void cancellingTheMemoryRestoresThePlainGrid() {
        for (int cell : new int[] {R.id.driver_1_1, R.id.driver_1_2}) {
            start();
            setMemory(R.id.memory_trial);
            // Captured before the cancel so the same player can be checked to have stopped.
            MediaPlayer waiting = player(R.raw.waiting);
            tap(cell);
            assertEquals(R.drawable.evvalia_x1_y0, image(R.id.driver_1_0));
            assertEquals(R.drawable.evvalia_x1_y1, image(R.id.driver_1_1));
            assertEquals(R.drawable.evvalia_x1_y3, image(R.id.driver_1_3));
            assertEquals(R.drawable.evvalia_x2_y0, image(R.id.driver_2_0));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.MemoryLayout).getVisibility());
            assertFalse(activity.findViewById(R.id.driver_1_1).isClickable());
            assertTrue(playing(R.raw.memory_off));
            assertFalse(shadowOf(waiting).isReallyPlaying());
        }

        // A cancel in the middle of the trial change: at 3000 ms the signal has begun stepping,
        // yet after the rest of change_trial the plain image stays and no dialog has appeared.
        start();
        setMemory(R.id.memory_trial);
        assertTrue(activity.findViewById(R.id.driver_0_2).performLongClick());
        idle(3000);
        tap(R.id.driver_1_1);
        idle(CHANGE_TRIAL_MS);
        assertEquals(R.drawable.evvalia_x1_y0, image(R.id.driver_1_0));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void leftHandleTapRestartsItsSoundWhileWaiting() {
        setMemory(R.id.memory_accel);
        tap(R.id.driver_0_2);
        MediaPlayer first = player(R.raw.lefthandle_on);
        // Half a sound in, a second tap must stop the first player and start a new one at position
        // 0.
        idle(SOUND_MS / 2);
        tap(R.id.driver_0_2);
        MediaPlayer second = player(R.raw.lefthandle_on);
        assertFalse(shadowOf(first).isReallyPlaying());
        assertTrue(shadowOf(second).isReallyPlaying());
        assertEquals(0, second.getCurrentPosition());
    }

    @Test
    public void changeShowsTheEffectDialogUntilItsSoundEnds() {
        // Each row: menu item, change sound and dialog image; trial is left out because its change
        // steps the signal first.
        int[][] modes = {
            {R.id.memory_accel, R.raw.change_accel, R.drawable.img_accel},
            {R.id.memory_booster, R.raw.change_booster, R.drawable.img_booster},
        };
        for (int[] mode : modes) {
            start();
            setMemory(mode[0]);
            MediaPlayer waiting = player(R.raw.waiting);
            assertTrue(activity.findViewById(R.id.driver_0_2).performLongClick());
            assertFalse(shadowOf(waiting).isReallyPlaying());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(mode[2], dialogImage(dialog));
            assertTrue(playing(mode[1]));
            idle(SOUND_MS);
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void trialChangeStepsTheSignalThenShowsTheDialog() {
        setMemory(R.id.memory_trial);
        assertTrue(activity.findViewById(R.id.driver_0_2).performLongClick());
        assertTrue(playing(R.raw.change_trial));
        // Trace with change_trial at 6500 ms: the trial image holds through 2499 ms, trial1 shows
        // at 2500, then trial2, trial3 and trial4 at 3500, 4500 and 5500; the dialog appears only
        // with trial4, and the last 1000 ms end the sound, close it and restore the trial image.
        int[] stages = {R.drawable.evvalia_x1_y0_trial1, R.drawable.evvalia_x1_y0_trial2,
            R.drawable.evvalia_x1_y0_trial3, R.drawable.evvalia_x1_y0_trial4};
        idle(2499);
        assertEquals(R.drawable.evvalia_x1_y0_trial, image(R.id.driver_1_0));
        idle(1);
        for (int i = 0; i < stages.length; i++) {
            if (i > 0) idle(1000);
            assertEquals(stages[i], image(R.id.driver_1_0));
            // getLatestDialog stays null until a dialog has been shown, so null here proves none
            // opened yet.
            if (i < 3) assertNull(ShadowDialog.getLatestDialog());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(R.drawable.img_trial, dialogImage(dialog));
        idle(CHANGE_TRIAL_MS - 5500);
        assertFalse(dialog.isShowing());
        assertEquals(R.drawable.evvalia_x1_y0_trial, image(R.id.driver_1_0));
    }

    @Test
    public void clutchStartsTheDriveAfterAChange() {
        setMemory(R.id.memory_accel);
        assertTrue(activity.findViewById(R.id.driver_0_2).performLongClick());
        idle(SOUND_MS);
        // Trace: at 0 ms the clutch image and mdrive_triger; at 100 ms the plain image is back; at
        // 1000 ms the trigger ends and mdrive_start plays; at 2000 ms mdrive_waiting plays and
        // loops.
        tap(R.id.driver_2_3);
        assertEquals(R.drawable.evvalia_x2_y3_clutch, image(R.id.driver_2_3));
        assertTrue(playing(R.raw.mdrive_triger));
        idle(100);
        assertEquals(R.drawable.evvalia_x2_y3, image(R.id.driver_2_3));
        idle(SOUND_MS - 100);
        assertTrue(playing(R.raw.mdrive_start));
        idle(SOUND_MS);
        assertTrue(playing(R.raw.mdrive_waiting));
        assertTrue(player(R.raw.mdrive_waiting).isLooping());
    }

    @Test
    public void trialDriveHasItsOwnSounds() {
        startDrive(R.id.memory_trial, CHANGE_TRIAL_MS);
        assertTrue(playing(R.raw.mdrive_start_trial));
        // During a trial drive the left handle shows md_trial and plays mdrive_do_trial, stopping
        // mdrive_start_trial.
        tap(R.id.driver_0_2);
        assertEquals(R.drawable.md_trial, dialogImage(ShadowDialog.getLatestDialog()));
        assertTrue(playing(R.raw.mdrive_do_trial));
        assertFalse(playing(R.raw.mdrive_start_trial));
    }

    @Test
    public void clutchStartsNoDriveWithoutAChangedMemory() {
        // With no memory the clutch still plays mdrive_triger but starts no drive, and a second
        // tap creates a new trigger player.
        tap(R.id.driver_2_3);
        idle(SOUND_MS);
        assertFalse(playing(R.raw.mdrive_start));
        MediaPlayer trigger = player(R.raw.mdrive_triger);
        tap(R.id.driver_2_3);
        assertNotSame(trigger, player(R.raw.mdrive_triger));

        // A set memory without a change is also not enough, and its waiting sound keeps playing.
        setMemory(R.id.memory_accel);
        tap(R.id.driver_2_3);
        idle(SOUND_MS);
        assertFalse(playing(R.raw.mdrive_start));
        assertTrue(playing(R.raw.waiting));
    }

    @Test
    public void leftHandleTapDuringTheDriveFinishesIt() {
        startDrive(R.id.memory_accel, SOUND_MS);
        // One more sound length ends mdrive_start, so mdrive_waiting is the loop the left handle
        // must stop.
        idle(SOUND_MS);
        MediaPlayer driveWaiting = player(R.raw.mdrive_waiting);
        tap(R.id.driver_0_2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(R.drawable.md_accel, dialogImage(dialog));
        assertFalse(shadowOf(driveWaiting).isReallyPlaying());
        assertTrue(playing(R.raw.mdrive_do));
        idle(SOUND_MS);
        assertFalse(dialog.isShowing());
        // After the finish the drive is over, so a clutch tap just creates another trigger.
        MediaPlayer trigger = player(R.raw.mdrive_triger);
        tap(R.id.driver_2_3);
        assertNotSame(trigger, player(R.raw.mdrive_triger));

        // A left-handle tap while mdrive_triger still plays must keep mdrive_start from playing
        // and leave the latest dialog closed.
        start();
        setMemory(R.id.memory_accel);
        assertTrue(activity.findViewById(R.id.driver_0_2).performLongClick());
        idle(SOUND_MS);
        tap(R.id.driver_2_3);
        tap(R.id.driver_0_2);
        idle(SOUND_MS);
        assertFalse(playing(R.raw.mdrive_start));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cancelIsIgnoredDuringTheDrive() {
        startDrive(R.id.memory_booster, SOUND_MS);
        tap(R.id.driver_1_1);
        assertEquals(R.drawable.evvalia_x1_y1_booster, image(R.id.driver_1_1));
        // Null means no memory_off player was ever created, not merely that it stopped.
        assertNull(player(R.raw.memory_off));
    }

    @Test
    public void stopReleasesTheLoops() {
        setMemory(R.id.memory_trial);
        MediaPlayer waiting = player(R.raw.waiting);
        // Stopping the activity is expected to release the looping player, which puts it in the
        // END state.
        controller.pause().stop();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(waiting).getState());

        start();
        startDrive(R.id.memory_accel, SOUND_MS);
        idle(SOUND_MS);
        MediaPlayer driveWaiting = player(R.raw.mdrive_waiting);
        assertTrue(shadowOf(driveWaiting).isReallyPlaying());
        controller.pause().stop();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(driveWaiting).getState());
    }
}
