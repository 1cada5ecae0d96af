/*
 * Drives the file browser the way a user would, through Phone. Each test creates files under the
 * tests' drives folder, opens the browser from the start menu on drive /a/ mobile/audio/, and
 * checks list titles and rows after rows are selected and commands pressed by label. All tests
 * share one running MIDlet and its settings, so a test that changes sort_files sets it back to 0
 * before it ends.
 */
package calvatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class BrowserTest {
	/* the browser on the start drive's mobile/audio/ */
	static List browser() throws Exception {
		// menu() builds a fresh start menu; its row 0, "Выбрать файлы", opens the browser.
		List menu = Phone.menu();
		Phone.select(menu, 0);
		// Waits for a screen titled with the start folder that is not the menu itself; Phone.start
		// made /a/mobile/audio/ for this.
		return (List) Phone.screen("/a/mobile/audio/", menu);
	}

	@Test
	public void listsFoldersThenAudioFilesSortedAndMovesThroughFolders() throws Exception {
		Phone.start();
		String dir = "a/mobile/audio/browse/";
		// Phone.file makes the parent folders, so this also creates the rock subfolder.
		Phone.file(dir + "rock/one.wav").createNewFile();
		String[] names = {"zeta.mp3", "Alpha.wav", "notes.txt", "beta.mid"};
		for (int i = 0; i < names.length; i++) {
			Phone.file(dir + names[i]).createNewFile();
			// The times rise a minute per name in array order, and the rows expected under
			// sort_files 3 follow them oldest first, leaving out notes.txt.
			Phone.file(dir + names[i]).setLastModified(1000000000000L + i * 60000);
		}
		Phone.midlet.sh.sort_files = 1;
		List list = browser();
		Phone.open(list, "browse");
		assertEquals("/a/mobile/audio/browse/", list.getTitle());
		// notes.txt is absent because only audio files are listed; ".." comes first, then folders,
		// then files by name.
		assertArrayEquals(new String[] {"..", "rock", "Alpha.wav", "beta.mid", "zeta.mp3"}, Phone.rows(list));
		Phone.open(list, "rock");
		assertEquals("/a/mobile/audio/browse/rock/", list.getTitle());
		assertArrayEquals(new String[] {"..", "one.wav"}, Phone.rows(list));
		Phone.open(list, "..");
		assertEquals("/a/mobile/audio/browse/", list.getTitle());
		// The new order applies only once a folder is listed again, here after going up and back
		// in.
		Phone.midlet.sh.sort_files = 3;
		Phone.press(list, "Наверх");
		assertEquals("/a/mobile/audio/", list.getTitle());
		Phone.open(list, "browse");
		assertArrayEquals(new String[] {"..", "rock", "zeta.mp3", "Alpha.wav", "beta.mid"}, Phone.rows(list));
		Phone.press(list, "Меню");
		Phone.screen("CalvaTec");
		// Reset to 0 for the later tests that share the MIDlet.
		Phone.midlet.sh.sort_files = 0;
	}

	@Test
	public void changesTheDrive() throws Exception {
		List list = browser();
		Phone.press(list, "Сменить диск");
		List drives = (List) Phone.screen("Диск");
		// Every folder made by Phone.start is a drive, sorted by name.
		assertArrayEquals(new String[] {"/a/", "/b/", "/c/"}, Phone.rows(drives));
		Phone.press(drives, "Отмена");
		// Cancel returns to the browser; picking row 1 then opens /b/'s audio folder.
		Phone.screen("/a/mobile/audio/");
		Phone.press(list, "Сменить диск");
		Phone.select((List) Phone.screen("Диск"), 1);
		assertEquals("/b/mobile/audio/", Phone.screen("/b/mobile/audio/").getTitle());
	}

	@Test
	public void driveWithoutAudioFolderShowsTheError() throws Exception {
		List list = browser();
		Phone.press(list, "Сменить диск");
		// /c/ has no mobile/audio/ folder, so opening it ends on the error screen.
		Phone.select((List) Phone.screen("Диск"), 2);
		Phone.screen("Exception occured");
	}

	@Test
	public void aboutShowsVersionAndFreeMemoryThenReturns() throws Exception {
		List list = browser();
		Phone.press(list, "О программе");
		Form about = (Form) Phone.screen("О программе");
		assertEquals("CalvaTec v0.1.1\n", ((StringItem) about.get(0)).getText());
		// The free memory figure changes between runs, so only its pattern is checked.
		assertTrue(((StringItem) about.get(2)).getText().matches("Свободная память: \\d+KB \n\n"));
		Phone.press(about, "OK");
		// OK returns to the same list object, not a new browser.
		assertEquals(list, Phone.screen("/a/mobile/audio/"));
	}
}
