/*
 * Shows a form with the version and current free heap, then returns to the caller's screen on OK;
 * the constructor does all of this.
 */
package calvatec;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class About implements CommandListener {
    Display disp;

    Command ok = new Command("OK", Command.OK, 1);
    Displayable callback;
		static String VERSION = "0.1.1";

    public About(Display d, Displayable Callback) {
	callback = Callback;	
        disp = d;
        Form about = new Form("О программе");
	// Requests collection and waits 30 ms, so free memory is read after a collection has had a
	// chance to run.
	System.gc();
	try {
          Thread.sleep(30);
    } catch (InterruptedException e) {}

	long mem = Runtime.getRuntime().freeMemory();
	about.append("CalvaTec v"+VERSION+"\n");
	about.append("(c) ExampleDev 2005\n\n");
	// Integer division truncates, e.g. 1500000 free bytes shows as 1464KB.
	about.append("Свободная память: "+String.valueOf((mem/1024))+"KB \n\n");
    about.append("\nE-Mail: author@mail.example\nICQ: 0000000\nYahoo ID: example_user\nWWW: author.example\n\n");
	about.append("Обсуждение и поддержка: www.motofan.ru/board/index.php?showtopic=13113\n");
	about.append("Другме J2ME-приложения созданные пользователями MotoFan.RU: www.motofan.ru/board/index.php?showforum=103");

	about.addCommand(ok);
	about.setCommandListener(this);


	disp.setCurrent(about);
    }

    public void commandAction(Command c, Displayable d) {
	// Only the form's own OK command switches back to the screen given at construction.
	if (c==ok) { disp.setCurrent(callback); }
    }
}
