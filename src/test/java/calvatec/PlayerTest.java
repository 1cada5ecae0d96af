/*
 * Plays generated sound through the browser and the player screen, pressing its commands by label
 * and reading its package-visible fields. folder() writes half-second silent wav files, which end
 * almost at once, and minute-long midi files, which keep playing for the whole test. waitFor polls
 * up to 100 times at 50 ms, about five seconds, because playback and track changes happen on other
 * threads. Each test leaves by "Назад", which closes the sound before the next test runs.
 */
package calvatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class PlayerTest {
	/* the browser in a folder of the test's files (wav: short, midi: a minute), names sorted */
	static List folder(String folder, String... names) throws Exception {
		Phone.start();
		for (String name : names)
			if (name.endsWith(".wav"))
				Phone.wav("a/mobile/audio/" + folder + "/" + name, 0.5);
			else Phone.mid("a/mobile/audio/" + folder + "/" + name, 60);
		// Sorting by name fixes the row order, and so the order of the player's file list.
		Phone.midlet.sh.sort_files = 1;
		List list = BrowserTest.browser();
		Phone.open(list, folder);
		return list;
	}

	static AudioPlayerUI play(String folder, String pick, String... names) throws Exception {
		List list = folder(folder, names);
		Phone.open(list, pick);
		// Waits for a player screen, which is a different screen from the browser list.
		return Phone.player(list);
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(done.getAsBoolean());
	}

	/* the player's sound is this file's */
	static void assertPlaying(AudioPlayerUI player, String path) throws Exception {
		// fname is set when the file is opened, before any player exists, so name, player and
		// STARTED state are checked together.
		waitFor(() -> path.equals(player.fname) && player.player != null
				&& player.player.getState() == Player.STARTED);
	}

	static List leave(AudioPlayerUI player) throws Exception {
		Phone.press(player, "Назад");
		// Back goes through either the viewer or the plain callback; either way the test waits for
		// whichever List is shown next.
		return (List) Phone.await(d -> d instanceof List, "list");
	}

	@Test
	public void pickedFilePlaysInItsFolderNextPreviousAndBackToItsRow() throws Exception {
		String dir = "/a/mobile/audio/pick/";
		// b.mid is index 1 of three, so both next and previous have somewhere to go.
		AudioPlayerUI player = play("pick", "b.mid", "a.mid", "b.mid", "c.mid");
		assertPlaying(player, dir + "b.mid");
		assertArrayEquals(new String[] {dir + "a.mid", dir + "b.mid", dir + "c.mid"}, player.files);
		Phone.press(player, "Следующий");
		assertPlaying(player, dir + "c.mid");
		Phone.press(player, "Следующий");
		// From index 2 next gives 3, past the end, so changeTrack plays nothing and c.mid keeps
		// playing.
		assertPlaying(player, dir + "c.mid");
		Phone.press(player, "Предыдущий");
		Phone.press(player, "Предыдущий");
		// Two presses go from index 2 to 0; a third would give -1 and be ignored.
		assertPlaying(player, dir + "a.mid");
		List list = leave(player);
		assertEquals(dir, list.getTitle());
		// With current 0 the browser selects a.mid's row, which is 1 because ".." is row 0.
		assertEquals(1, list.getSelectedIndex());
	}

	@Test
	public void endOfTrackPlaysTheNext() throws Exception {
		// 0.wav lasts half a second; its END_OF_MEDIA makes playerUpdate call changeTrack(1), so
		// 1.mid starts without any press.
		AudioPlayerUI player = play("end", "0.wav", "0.wav", "1.mid");
		assertPlaying(player, "/a/mobile/audio/end/1.mid");
		leave(player);
	}

	@Test
	public void playsTheFolderWithItsSubfolders() throws Exception {
		Phone.start();
		Phone.mid("a/mobile/audio/deep/x/y/two.mid", 60);
		// A text file in the middle folder checks that only audio files reach the player.
		Phone.file("a/mobile/audio/deep/x/notes.txt").createNewFile();
		List list = folder("deep", "one.mid");
		Phone.press(list, "Открыть с подкаталогами");
		AudioPlayerUI player = Phone.player(list);
		String[] files = player.files.clone();
		// Sorted copy, since the order in which subfolders are gathered is not asserted.
		Arrays.sort(files);
		assertArrayEquals(new String[] {"/a/mobile/audio/deep/one.mid", "/a/mobile/audio/deep/x/y/two.mid"}, files);
		list = leave(player);
		assertEquals("/a/mobile/audio/deep/", list.getTitle());
		Phone.open(list, "x");
		assertEquals("/a/mobile/audio/deep/x/", list.getTitle());
	}

	@Test
	public void pauseThenResumeGoesOnFromWhereItStopped() throws Exception {
		String path = "/a/mobile/audio/pause/a.mid";
		AudioPlayerUI player = play("pause", "a.mid", "a.mid");
		assertPlaying(player, path);
		// A second of playing puts paused_at, in microseconds, past half a second.
		Thread.sleep(1000);
		Phone.press(player, "Пауза");
		long at = player.paused_at;
		assertTrue(at > 500000);
		Thread.sleep(500);
		// Still PREFETCHED after half a second of pause, so resuming starts the same player
		// instead of reopening the file.
		assertEquals(Player.PREFETCHED, player.player.getState());
		Phone.press(player, "Пауза");
		assertPlaying(player, path);
		assertTrue(player.player.getMediaTime() >= at);
		leave(player);
	}

	@Test
	public void volumeAndShuffleAreKeptInTheSettings() throws Exception {
		AudioPlayerUI player = play("pause", "a.mid", "a.mid");
		SettingsHandler sh = Phone.midlet.sh;
		// From 50 with step 30: 80, then 110 capped at 100; "Тише" then gives 70, which the stored
		// settings must hold.
		sh.volume = 50;
		sh.volume_step = 30;
		Phone.press(player, "Громче");
		Phone.press(player, "Громче");
		assertEquals(100, sh.volume);
		Phone.press(player, "Тише");
		Phone.press(player, "Случайный порядок");
		// A fresh handler loading from storage shows SaveSettings ran, not just that the field
		// changed.
		SettingsHandler stored = new SettingsHandler(null);
		stored.LoadSettings();
		assertEquals(70, stored.volume);
		assertTrue(stored.ap_shuffle);
		// Shuffle off again so next and end of track follow list order in the other tests.
		Phone.press(player, "Случайный порядок");
		sh.volume_step = 4;
		leave(player);
	}

	@Test
	public void editorDeletesForThePlayerAndPlaysTheChosenTrack() throws Exception {
		String dir = "/a/mobile/audio/pick/";
		AudioPlayerUI player = play("pick", "c.mid", "a.mid", "b.mid", "c.mid");
		Phone.press(player, "Плейлист");
		List editor = (List) Phone.screen("Плейлист");
		assertArrayEquals(new String[] {"a.mid", "b.mid", "c.mid"}, Phone.rows(editor));
		editor.setSelectedIndex(1, true);
		Phone.press(editor, "Удалить");
		assertArrayEquals(new String[] {"a.mid", "c.mid"}, Phone.rows(editor));
		// The editor worked on a copy and "Закрыть" drops its edits, so the player keeps three
		// files.
		Phone.press(editor, "Закрыть");
		Phone.player(editor);
		assertEquals(3, player.files.length);
		Phone.press(player, "Плейлист");
		editor = (List) Phone.screen("Плейлист", editor);
		editor.setSelectedIndex(1, true);
		Phone.press(editor, "Удалить");
		// b.mid deleted while c.mid at index 2 plays: tracks kept up to index 2 are a and c, so
		// current becomes 1, still c.mid.
		Phone.press(editor, "OK");
		Phone.player(editor);
		assertArrayEquals(new String[] {dir + "a.mid", dir + "c.mid"}, player.files);
		assertEquals(1, player.current);
		Phone.press(player, "Плейлист");
		editor = (List) Phone.screen("Плейлист", editor);
		editor.setSelectedIndex(0, true);
		// "Проиграть" plays the selected row 0 at once and sets current to it.
		Phone.press(editor, "Проиграть");
		assertPlaying(player, dir + "a.mid");
		assertEquals(0, player.current);
		leave(player);
	}

	@Test
	public void savedPlaylistIsFoundInItsOrder() throws Exception {
		AudioPlayerUI player = play("pick", "c.mid", "a.mid", "b.mid", "c.mid");
		Phone.press(player, "Сохранить плейлист");
		TextBox name = (TextBox) Phone.screen("Имя плейлиста");
		// An empty name saves nothing, so no "playlist_" store appears.
		Phone.press(name, "OK");
		Phone.player(name);
		assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("playlist_"));
		Phone.press(player, "Сохранить плейлист");
		name = (TextBox) Phone.screen("Имя плейлиста", name);
		name.setString("saved");
		Phone.press(name, "OK");
		Phone.player(name);
		// The saved store gives the files back in the player's order.
		assertArrayEquals(player.files, new PlaylistManager().getPlaylistContents("playlist_saved"));
		leave(player);
	}
}
