/*
 * Checks the playlists screen opened from the start menu: opening, deleting and cancelling, and
 * the default and starting playlists that add a third row to the menu. playlists() stores two
 * minute-long midi paths under a name directly through PlaylistManager, then opens "Выбрать
 * плейлист" and selects that name's row. menuAfter presses a command and waits for a start menu
 * screen other than the one pressed.
 */
package calvatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class PlaylistTest {
	static final String A = "/a/mobile/audio/lists/a.mid", B = "/a/mobile/audio/lists/b.mid";

	/* the playlists, with one of two midi files stored under this name */
	static List playlists(String name) throws Exception {
		Phone.start();
		Phone.mid("a/mobile/audio/lists/a.mid", 60);
		Phone.mid("a/mobile/audio/lists/b.mid", 60);
		new PlaylistManager().savePlaylist(name, new String[] {A, B});
		List menu = Phone.menu();
		Phone.open(menu, "Выбрать плейлист");
		List list = (List) Phone.screen("Плейлисты", menu);
		// The row is found by its text because stores left by other tests also show.
		list.setSelectedIndex(Arrays.asList(Phone.rows(list)).indexOf(name), true);
		return list;
	}

	static List menuAfter(Displayable screen, String command) throws Exception {
		Phone.press(screen, command);
		return (List) Phone.screen("CalvaTec", screen);
	}

	@Test
	public void playlistsOpenDeleteAndCancelBackToWhereTheyWereOpened() throws Exception {
		List list = playlists("first");
		Phone.press(list, "Открыть");
		AudioPlayerUI player = Phone.player(list);
		assertArrayEquals(new String[] {A, B}, player.files);
		PlayerTest.assertPlaying(player, A);
		Phone.press(player, "Назад");
		// Back from a player opened here returns to this same playlists list.
		assertEquals(list, Phone.screen("Плейлисты", player));
		Phone.press(list, "Удалить");
		assertFalse(Arrays.asList(Phone.rows(list)).contains("first"));
		// Deleting removes both the row and its "playlist_" record store.
		assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("playlist_first"));
		menuAfter(list, "Отмена");
		List browser = BrowserTest.browser();
		Phone.press(browser, "Выбрать список");
		list = (List) Phone.screen("Плейлисты", browser);
		Phone.press(list, "Отмена");
		// Opened from the browser, cancel returns to the browser instead of the menu.
		assertEquals(browser, Phone.screen("/a/mobile/audio/", list));
		list = playlists("none");
		// Stored again with no files, so opening it fails in launchAudioPlayer and shows an Alert
		// naming that method.
		new PlaylistManager().savePlaylist("none", new String[0]);
		Phone.press(list, "Открыть");
		Alert alert = (Alert) Phone.await(d -> d instanceof Alert, "alert");
		assertTrue(alert.getString(), alert.getString().endsWith("launchAudioPlayer"));
	}

	@Test
	public void defaultPlaylistIsShownPlayedRemovedAndGoesWithItsPlaylist() throws Exception {
		List list = playlists("fav");
		Phone.press(list, "По умолчанию");
		List menu = menuAfter(list, "Отмена");
		// Row 2 names the default playlist; selecting it plays from its first file.
		assertEquals("Плейлист по умолчанию: fav", menu.getString(2));
		Phone.select(menu, 2);
		AudioPlayerUI player = Phone.player(menu);
		PlayerTest.assertPlaying(player, A);
		menu = menuAfter(player, "Назад");
		assertEquals(3, menu.size());
		// Clearing the default takes the menu back to two rows.
		assertEquals(2, menuAfter(menu, "Снять плейлист с умолчания").size());
		list = playlists("fav");
		Phone.press(list, "По умолчанию");
		Phone.press(list, "Удалить");
		// Deleting the default playlist also takes its menu row away.
		assertEquals(2, menuAfter(list, "Отмена").size());
	}

	@Test
	public void startingPlaylistPlaysAtTheNextStart() throws Exception {
		List list = playlists("wake");
		Phone.press(list, "Сделать стартовым");
		List menu = menuAfter(list, "Отмена");
		assertEquals("Стартовый плейлист: wake", menu.getString(2));
		// firstLaunch set and startApp called again act as a new start, which plays the starting
		// playlist.
		Phone.midlet.firstLaunch = true;
		Phone.midlet.startApp();
		AudioPlayerUI player = Phone.player(menu);
		PlayerTest.assertPlaying(player, A);
		menu = menuAfter(player, "Назад");
		assertEquals(3, menu.size());
		assertEquals(2, menuAfter(menu, "Снять плейлист со старта").size());
	}
}
