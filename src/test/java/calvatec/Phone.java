package calvatec;

import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;
import java.util.function.Predicate;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/* CalvaTec started once in headless MicroEmulator, over a drives folder of the tests' own,
 * and a user's hands on it: screens read and commands pressed by their labels */
class Phone {
	static File drives;
	static exec midlet;

	static exec start() throws Exception {
		// The MIDlet is started once per JVM, and every later call reuses it.
		if (midlet == null) {
			drives = Files.createTempDirectory("drives").toFile();
			//three drives, /c/ without mobile/audio/
			for (String dir : new String[] {"a/mobile/audio", "b/mobile/audio", "c"})
				new File(drives, dir).mkdirs();
			// The property is set before the emulator starts, so the drive registry reads the test
			// folder.
			System.setProperty("calvatec.drives", drives.getPath());
			Headless.main(new String[] {"--usesystemclassloader", "calvatec.exec"});
			// This waits up to 100 × 50 ms = 5 s for the MIDlet to appear.
			for (int i = 0; i < 100 && midlet == null; i++, Thread.sleep(50))
				midlet = (exec) MIDletBridge.getCurrentMIDlet();
		}
		return midlet;
	}

	/* the start menu, made anew */
	static List menu() throws Exception {
		// The old screen is passed on, so the wait is for the new menu, not one left with the same
		// title.
		Displayable before = current();
		start().StartingMenu();
		return (List) screen("CalvaTec", before);
	}

	/* a file of the drives folder, with its folders made */
	static File file(String path) {
		File f = new File(drives, path);
		f.getParentFile().mkdirs();
		return f;
	}

	/* a silent wav of this many seconds */
	static void wav(String path, double seconds) throws Exception {
		AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
		// At 8000 Hz, 8 bits and mono, a second is 8000 bytes, so 0.5 s is 4000.
		byte[] sound = new byte[(int) (8000 * seconds)];
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(sound), format, sound.length),
				AudioFileFormat.Type.WAVE, file(path));
	}

	/* a midi file of one note this many seconds long */
	static void mid(String path, double seconds) throws Exception {
		Sequence sequence = new Sequence(Sequence.PPQ, 480);
		Track track = sequence.createTrack();
		track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 64), 0));
		// With 480 ticks a quarter note and the default 120 bpm, a second is 960 ticks, so 60 s
		// ends the note at tick 57,600.
		track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), (long) (seconds * 960)));
		MidiSystem.write(sequence, 0, file(path));
	}

	static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/* waits for a screen that the test asks for */
	static Displayable await(Predicate<Displayable> wanted, String what) throws Exception {
		// This polls for up to 5 s, and on failure names the screen it found.
		for (int i = 0; i < 100; i++, Thread.sleep(50)) {
			Displayable d = current();
			if (d != null && wanted.test(d))
				return d;
		}
		fail("no screen " + what + ", but " + current());
		return null;
	}

	/* a screen with this title, other than the one given */
	static Displayable screen(String title, Displayable not) throws Exception {
		return await(d -> d != not && title.equals(d.getTitle()), title);
	}

	/* the player, when it is not the one given */
	static AudioPlayerUI player(Displayable not) throws Exception {
		return (AudioPlayerUI) await(d -> d != not && d instanceof AudioPlayerUI, "player");
	}

	static Displayable screen(String title) throws Exception {
		return screen(title, null);
	}

	static Object call(Displayable d, String method) throws Exception {
		// getCommands and getCommandListener are not public in MIDP, so they are reached by
		// reflection on the emulator's Displayable.
		Method m = Displayable.class.getDeclaredMethod(method);
		m.setAccessible(true);
		return m.invoke(d);
	}

	/* presses the screen's command with this label */
	static void press(Displayable d, String label) throws Exception {
		for (Object c : (Vector<?>) call(d, "getCommands"))
			if (((Command) c).getLabel().equals(label)) {
				((CommandListener) call(d, "getCommandListener")).commandAction((Command) c, d);
				return;
			}
		fail("no command " + label + " on " + d.getTitle());
	}

	/* selects a row of a list */
	static void select(List l, int row) throws Exception {
		// Select the row, then send SELECT_COMMAND, as choosing the row on the phone would.
		l.setSelectedIndex(row, true);
		((CommandListener) call(l, "getCommandListener")).commandAction(List.SELECT_COMMAND, l);
	}

	/* selects the row with this text */
	static void open(List l, String row) throws Exception {
		for (int i = 0; i < l.size(); i++)
			if (l.getString(i).equals(row)) {
				select(l, i);
				return;
			}
		fail("no row " + row + " in " + l.getTitle());
	}

	static String[] rows(List l) {
		String[] r = new String[l.size()];
		for (int i = 0; i < r.length; i++)
			r[i] = l.getString(i);
		return r;
	}
}
