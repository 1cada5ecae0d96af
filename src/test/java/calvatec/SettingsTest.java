/*
 * Fills the four settings fields from the start menu and checks what a fresh SettingsHandler loads
 * from storage. OK must store the values, while "Отмена" must leave both the stored values and the
 * live start drive as they were. The last fill writes 0, "/a/", 5 and 4, so later tests start on
 * drive /a/.
 */
package calvatec;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class SettingsTest {
	static Form fill(List menu, Displayable before, int sort, String drive, String seek, String volume) throws Exception {
		Phone.press(menu, "Настройки");
		// The screen must differ from before, since every settings form has the same title.
		Form form = (Form) Phone.screen("Настройки", before);
		((ChoiceGroup) form.get(0)).setSelectedIndex(sort, true);
		((TextField) form.get(1)).setString(drive);
		((TextField) form.get(2)).setString(seek);
		((TextField) form.get(3)).setString(volume);
		return form;
	}

	static void assertStored(int sort, String drive, int seek, int volume) {
		SettingsHandler stored = new SettingsHandler(null);
		stored.LoadSettings();
		assertEquals(sort, stored.sort_files);
		assertEquals(drive, stored.start_drive);
		assertEquals(seek, stored.seek_step);
		assertEquals(volume, stored.volume_step);
	}

	@Test
	public void okStoresTheSettingsAndCancelLeavesThem() throws Exception {
		List menu = Phone.menu();
		Form form = fill(menu, menu, 6, "/b/", "10", "7");
		Phone.press(form, "OK");
		Phone.screen("CalvaTec");
		assertStored(6, "/b/", 10, 7);
		// Values filled into a second form and cancelled must not reach storage.
		Phone.press(fill(menu, form, 2, "/c/", "20", "9"), "Отмена");
		Phone.screen("CalvaTec");
		assertStored(6, "/b/", 10, 7);
		assertEquals("/b/", Phone.midlet.sh.start_drive);
		Phone.press(fill(menu, form, 0, "/a/", "5", "4"), "OK");
		Phone.screen("CalvaTec");
	}
}
