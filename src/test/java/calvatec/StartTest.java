/*
 * The start screen is the CalvaTec menu with exactly two rows, checked by label.
 */
package calvatec;

import static org.junit.Assert.assertArrayEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {
	@Test
	public void startShowsTheStartMenu() throws Exception {
		Phone.start();
		List menu = (List) Phone.screen("CalvaTec");
		assertArrayEquals(new String[] {"Выбрать файлы", "Выбрать плейлист"}, Phone.rows(menu));
	}
}
