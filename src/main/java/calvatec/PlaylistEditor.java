/*
 * Shows a playlist as a selectable list where items can be deleted and the selection moved, then
 * reports the result to AudioPlayerUI. openList must run before editList, which builds one row per
 * entry using the text after the last slash. The playlist array and the list rows stay
 * index-aligned, so a row's position identifies its entry. OK, play and close each call back to
 * apUI.
 */
package calvatec;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class PlaylistEditor implements CommandListener {
    String[] playlist;
    List editor;
    AudioPlayerUI apUI;

    Command ok = new Command("OK", Command.OK, 1), cancel = new Command("Закрыть", Command.CANCEL, 1);
    Command delete = new Command("Удалить", Command.ITEM, 1), play = new Command("Проиграть", Command.ITEM, 1),
	to_up = new Command("В начало", Command.ITEM, 1),
	to_down = new Command("В конец", Command.ITEM, 1),
	up10 = new Command("Вверх 10", Command.ITEM, 1),
	down10 = new Command("Вниз 10", Command.ITEM, 1),
	center = new Command("В середину", Command.ITEM, 1);


    /**
     * The shown text is only the part after the last slash of the stored path.
     */
    String getMetaData(int id) {
	String res = playlist[id];
		            res = getLastURLPart(res,false);

	return res;
    }

    /**
     * "a/b/c/" with hasFinalSlash gives "c"; "a/b.mp3" without it gives "b.mp3".
     */
    public String getLastURLPart(String URL, boolean hasFinalSlash)
    {
        int idxf=-1;
        int pidxf=-1;
        idxf = URL.lastIndexOf('/');
		if (hasFinalSlash)
		{
        	if (idxf != -1)
            	pidxf = URL.lastIndexOf('/', idxf-1);
            URL = URL.substring(pidxf+1, idxf);
		}
		else
		{
		 URL = URL.substring(idxf+1);
		}
        return URL;
    }

    public void openList(String[] files)
    {
	playlist = files;
    }

    /**
     * Keeps cb for the callbacks and shows the editor on cb's display.
     */
    void editList(AudioPlayerUI cb)
    {
	apUI = cb;

	editor = new List("Плейлист", List.IMPLICIT);
	for (int i=0; i<playlist.length; i++)
	    editor.append(getMetaData(i), null);

	editor.addCommand(ok);
	editor.addCommand(cancel);
	editor.addCommand(delete);
	editor.addCommand(play);
	editor.addCommand(to_up);
	editor.addCommand(to_down);
	editor.addCommand(up10);
	editor.addCommand(down10);
	editor.addCommand(center);

	editor.setCommandListener(this);

	apUI.disp.setCurrent(editor);
    }

    public void commandAction(Command c, Displayable d) {
    	if ( (c == List.SELECT_COMMAND) && (d == editor) ) c = play; 
	// Shifts the entries after the selection left by one, then copies them into an array one
	// shorter, so playlist and rows stay aligned: deleting index 0 of [a,b,c] gives [b,c].
	if (c == delete && editor.getSelectedIndex() >= 0)
	{
	    for (int i = editor.getSelectedIndex()+1; i< playlist.length; i++)
		playlist[i-1] = playlist[i];
	    String[] temp = new String[playlist.length-1];
	    System.arraycopy(playlist, 0, temp, 0, temp.length);
	    playlist = temp;
	    temp = null;
	    editor.delete(editor.getSelectedIndex());
	}

	if (c == to_up)
	    editor.setSelectedIndex(0, true);

	if (c == to_down)
	    editor.setSelectedIndex(editor.size()-1, true);

	// A size of 5 selects index 2; a size of 4 selects index 1.
	if (c == center)
	    editor.setSelectedIndex((editor.size()-1)/2, true);

	if (c == up10) {
	    // Clamped to the first row.
	    int idx = editor.getSelectedIndex()-10;
	    if (idx < 0) idx = 0;
	    editor.setSelectedIndex(idx, true);
	}

	if (c == down10) {
	    // Clamped to the last row.
	    int idx = editor.getSelectedIndex()+10;
	    if (idx > editor.size()-1) idx = editor.size()-1;
	    editor.setSelectedIndex(idx, true);
	}


	// The playlist is dropped before the callback, so the editor holds none after closing.
	if (c == cancel) {
	    playlist = null;
	    System.gc();
	    apUI.playEditorCallbackCancel(this);
	}

	if (c == ok) {
	    apUI.playEditorCallbackOk(playlist, this);
	}

	if (c == play) { 
	    apUI.playEditorCallbackPlay(playlist, editor.getSelectedIndex(),  this);
	}
    }
}
