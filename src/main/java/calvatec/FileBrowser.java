package calvatec;

import com.motorola.io.FileConnection;
import com.motorola.io.FileSystemRegistry;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class FileBrowser implements CommandListener {
    Image file = null, folder = null;
    String curdir = "", roots[], cur_root;
    FileConnection fc;
    List mainwinlist;
	int pos;
	Display disp;
	SettingsHandler sh;
    List sel_root = null;
	String[] files_temp;
	/**
	 * Next free slot in files_temp while getFilesFromDir recurses; reset to 0 before each gather.
	 */
	int g_point = 0;
	/**
	 * Number of rows at the top of mainwinlist that are folders, counting "..", as set by the
	 * latest ListFolders call.
	 */
	int cur_dir_subfolders_cnt = 0;
	/**
	 * Cleared by HandleError and checked before switching screens, so an error alert is not
	 * immediately replaced.
	 */
	boolean action_success = true;
	exec pm_host;

	Command open_file = new Command("Открыть",  Command.ITEM, 1);
	Command open_subfolders = new Command("Открыть с подкаталогами",  Command.ITEM, 1);
	Command cancel = new Command("Меню", Command.CANCEL, 1);
	Command about = new Command("О программе",  Command.ITEM, 1);
	Command settings = new Command("Настройки",  Command.ITEM, 1);
	Command select_drive  = new Command("Сменить диск",  Command.ITEM, 1);
    Command select_playlist  = new Command("Выбрать список",  Command.ITEM, 1);
	Command up  = new Command("Наверх",  Command.ITEM, 2), 
		open = new Command("Открыть",  Command.ITEM, 0), 
		cancel2 = new Command("Отмена", Command.CANCEL, 2);

public FileBrowser(exec host, Display d, SettingsHandler Sh) 
{
	sh = Sh;
	try { 
		file = Image.createImage("/icons/audio.png"); 
		folder = Image.createImage("/icons/folder.png");
		disp = d;
		pm_host = host;
	} catch (Exception e) { HandleError(e,"FileBrowser constructor"); }

    }

    /**
     * Shows an ERROR alert that stays until dismissed, replacing the current screen, logs the same
     * text to stderr, and clears action_success so callers that check it skip their own screen
     * change.
     */
    public void HandleError(Exception what, String where)
    {
	action_success = false;
	Alert ErrorOut = new Alert("Exception occured", what.toString()+" : "+what.getMessage()+" : ocurred at "+where, null, AlertType.ERROR);
	ErrorOut.setTimeout(Alert.FOREVER);
	System.err.println("[CALVATEC EXCEPTION]: "+what.toString()+" : "+what.getMessage()+" : ocurred at "+where);
	disp.setCurrent(ErrorOut);
    }

    /**
     * Sets both the root and the current folder to dir, so "up" cannot climb above it, then builds
     * a fresh list carrying every main-menu command.
     */
    public void browseDir(String dir) 
	{
	cur_root = dir;
	curdir = dir;
	mainwinlist = new List("", List.IMPLICIT);
	mainwinlist.addCommand(open_file);
	mainwinlist.addCommand(cancel);
	mainwinlist.addCommand(open_subfolders);
	mainwinlist.addCommand(select_drive);
    mainwinlist.addCommand(select_playlist);
	mainwinlist.addCommand(settings);
	mainwinlist.addCommand(about);
	mainwinlist.addCommand(up);
	mainwinlist.setCommandListener(this);

	ShowFileManagerMainWin();
    }

	/**
	 * Appends the audio files of dir to files_temp at g_point, then recurses into each entry from
	 * ListFolders except "..", so a folder's files come before those of its subfolders. Each
	 * ListFolders call overwrites cur_dir_subfolders_cnt, which is why the caller saves and
	 * restores it.
	 */
	public void getFilesFromDir(String dir)
	{

		String[] files = ListFiles(dir);
		// Skips placeholder slot 0; for example ["", "a.mp3", "b.wav"] copies 2 names and moves
		// g_point from 0 to 2.
		System.arraycopy(files, 1, files_temp, g_point, files.length-1);
		g_point = g_point + files.length-1;
		files = null;
		String[] dirs = ListFolders(dir);

		for (int j = 1; j < dirs.length; j++)
		{
				System.out.println(dirs[j]);
				if (dirs[j].compareTo("..")!=0)
					getFilesFromDir(dirs[j]);
		}
		dirs = null;
	}

    /**
     * Returns "" followed by an optional ".." and the entries ending in "/"; it also sets
     * cur_dir_subfolders_cnt to the result length minus 1. If an exception occurs, the entries
     * collected so far are still returned.
     */
    String[] ListFolders(String dir)
    {
	int point = 0;
	cur_dir_subfolders_cnt = 0;
	String[] res = new String[1000]; res[0] = "";

	try {
	fc = null;

    fc = (FileConnection)Connector.open("file://"+dir);
	String[] files = fc.list();
	fc.close();
	fc = null;

    roots = FileSystemRegistry.listRoots();

	// ".." is offered when the current folder differs from the root, or when the device reports
	// more than one root.
	if ((curdir.compareTo(cur_root) != 0) || (roots.length > 1))
	{
		res[1] = "..";
	point = 1;
	    cur_dir_subfolders_cnt++;
	}

	for (pos = 0; pos < files.length; pos++)
	{
	    if (files[pos].endsWith("/"))
	    {
		point++;
		res[point] = files[pos];
		    cur_dir_subfolders_cnt++;
	    }
	}

	files = null;

	} catch (Exception e) { HandleError(e, "ListFolders"); }

	// Trims to the used slots; ".." plus two folders gives point 3 and a 4-element array.
	String[] res2 = new String[point+1];

	System.arraycopy(res, 0, res2, 0, point+1);
	res = null;
	return res2;

    }

    /**
     * Returns "" followed by the names of non-folder entries whose text after the last '.' matches
     * one of the audio extensions, compared in lower case. A name without a dot gives lastIndexOf
     * -1, so the whole name is compared.
     */
    String[] ListFiles(String dir)
    {
	int point = 0;
	String[] res = new String[1000]; res[0] = "";
	String[] files = new String[0];

	try {
	fc = null;

    fc = (FileConnection)Connector.open("file://"+dir);

	if (fc != null)
	{
	    files = fc.list();
	    fc.close();
	}

	fc = null;

	if (files != null)
	{
	for (pos = 0; pos < files.length; pos++)
	{
	    if (!files[pos].endsWith("/"))
	    {
		String ext = ""; 
		try {
        // For example, "Song.MP3" yields "mp3".
        ext = files[pos].substring(files[pos].lastIndexOf('.')+1);
		ext = ext.toLowerCase();
		} catch (Exception ee) {};

		if ((ext.compareTo("mp3")==0) || (ext.compareTo("mid")==0) || (ext.compareTo("midi") == 0) || (ext.compareTo("wav") == 0) || (ext.compareTo("amr") == 0) || (ext.compareTo("imy") == 0))
		{
		point++;
		res[point] = files[pos];
		}
	    }
	}
	}

	files = null;

	} catch (Exception e) { HandleError(e, "ListFiles"); }

	String[] res2 = new String[point+1];

	System.arraycopy(res, 0, res2, 0, point+1);
	return res2;

    }

	/**
	 * Returns the file's last-modified value, or 0 after showing an alert if opening the file
	 * fails.
	 */
	public long getTime(String filename)
	{
		long time = 0;
		try {
		fc = (FileConnection)Connector.open("file://"+filename);
		time = fc.lastModified();
		fc.close();
		} catch (Exception e) { HandleError(e, "getTime"); }

		return time;
	}

    /**
     * Rebuilds the list for curdir. action_success is reset first, so only a failure during this
     * rebuild keeps the list from being shown.
     */
    void ShowFileManagerMainWin()
    {
		mainwinlist.deleteAll();
		mainwinlist.setTitle(curdir);
		String dirname = "";
		action_success = true;

		try {
		String[] folders = ListFolders(curdir);
		for (pos = 1; pos < folders.length; pos++)
		{
			dirname = folders[pos];
			// ".." is shown unchanged; a folder entry such as "Music/" is reduced to "Music".
			if (dirname != "..")
			dirname = getLastURLPart(folders[pos], true);
			mainwinlist.append(dirname, folder);
		}

		String[] files = ListFiles(curdir);
		for (pos = 1; pos < files.length; pos++)
		{
			// Keeps only the text after the last slash; a name without a slash is unchanged.
			files[pos] = getLastURLPart(files[pos], false);
		}

		byte sort_files = sh.sort_files;

		if (sort_files>0)
		sortFiles(files, sort_files);

		for (pos = 1; pos < files.length; pos++)
		{
			dirname = files[pos];
			mainwinlist.append(dirname, file);
		}
	
		if (action_success)
		disp.setCurrent(mainwinlist);

		} catch (Exception e) { HandleError(e,"ShowFileManagerMainWin : Listing"); }
    }

/**
 * Bubble-sorts in place over indexes 1 to length-1, leaving slot 0 alone, and returns the same
 * array. Types: 1 and 2 sort by name ascending and descending ignoring case, 3 and 4 by
 * modification time, 5 and 6 by the first two characters. Any other value leaves the order as it
 * is.
 */
public String[] sortFiles(String[] fileslst, byte sort_type)
{
  String r = "";

if (sort_type == 1)
{
  for (int i = 1; i < fileslst.length; i++)
      for (int j = 1; j < fileslst.length - i; j++)
			if ( (fileslst[j].toUpperCase()).compareTo(fileslst[j + 1].toUpperCase()) > 0 ) {
			r = fileslst[j]; 
			fileslst[j] = fileslst[j + 1]; 
			fileslst[j + 1] = r;
			}
}
else if (sort_type == 2)
{
  for (int i = 1; i < fileslst.length; i++)
      for (int j = 1; j < fileslst.length - i; j++)
			if ( (fileslst[j].toUpperCase()).compareTo(fileslst[j + 1].toUpperCase()) < 0 ) {
			r = fileslst[j]; 
			fileslst[j] = fileslst[j + 1]; 
			fileslst[j + 1] = r;
			}
}
else if (sort_type == 3)
{
  for (int i = 1; i < fileslst.length; i++)
      for (int j = 1; j < fileslst.length - i; j++)
			if ( getTime(curdir+fileslst[j]) > getTime(curdir+fileslst[j + 1]) ) {
			r = fileslst[j]; 
			fileslst[j] = fileslst[j + 1]; 
			fileslst[j + 1] = r;
			}
}
else if (sort_type == 4) 
{
  for (int i = 1; i < fileslst.length; i++)
      for (int j = 1; j < fileslst.length - i; j++)
			if ( getTime(curdir+fileslst[j]) < getTime(curdir+fileslst[j + 1]) ) {
			r = fileslst[j]; 
			fileslst[j] = fileslst[j + 1]; 
			fileslst[j + 1] = r;
			}
}

// substring(0,2) throws on a one-character name; the catch then ends sorts 5 and 6 early, with the
// array only partly sorted.
try {

if (sort_type == 5)
{
  for (int i = 1; i < fileslst.length; i++)
      for (int j = 1; j < fileslst.length - i; j++)
			if ( (fileslst[j].substring(0,2)).toUpperCase().compareTo((fileslst[j + 1]).substring(0,2).toUpperCase()) > 0) {
			r = fileslst[j]; 
			fileslst[j] = fileslst[j + 1]; 
			fileslst[j + 1] = r;
			}
}
else if (sort_type == 6)
{
  for (int i = 1; i < fileslst.length; i++)
      for (int j = 1; j < fileslst.length - i; j++)
			if ( (fileslst[j].toUpperCase()).substring(0,2).compareTo((fileslst[j + 1].toUpperCase()).substring(0,2)) < 0) {
			r = fileslst[j]; 
			fileslst[j] = fileslst[j + 1]; 
			fileslst[j + 1] = r;
			}
}

} catch (Exception aie) {}

return fileslst;
}

    /**
     * With hasFinalSlash set, returns the text between the last two slashes: "a/b/c/" gives "c",
     * and "c/" gives "c" because pidxf stays -1. Otherwise it returns the text after the last
     * slash: "a/b.mp3" gives "b.mp3".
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

    /**
     * Drops the references to the host and two commands.
     */
    void freeMem() {
	pm_host = null;
	open_file = null;
	cancel = null;
}

/**
 * Lists every root, giving the first the hard-drive icon and the rest the flash icon, then shows
 * that list.
 */
void SelectDrive()
{

    sel_root = new List("Диск", List.IMPLICIT);

	roots = FileSystemRegistry.listRoots();

    Image harddrive = null, flash = null;
	try {
	harddrive = Image.createImage("/icons/harddrive.png");
	flash = Image.createImage("/icons/flash.png");
	} catch (Exception e) { HandleError(e, "ChangeRoot"); }

	for (pos = 0; pos < roots.length; pos++)
	{
	if (pos == 0)     sel_root.append(roots[pos], harddrive);
	if (pos != 0) sel_root.append(roots[pos], flash);
	}

	sel_root.setCommandListener(this);
	sel_root.addCommand(open);
	sel_root.addCommand(cancel2);
	sel_root.addCommand(settings);

	disp.setCurrent(sel_root);

}

    /**
     * ".." strips the last segment but keeps the trailing slash: for "e:/mobile/audio/", the
     * search from length-2 finds the slash before "audio" and gives "e:/mobile/". Any other dest
     * becomes curdir unchanged.
     */
    void ChDir(String dest)
    {
	if (dest == "..")
	{
	    int idx = 0;
	    idx = curdir.lastIndexOf('/', curdir.length()-2);
	    curdir = curdir.substring(0, idx+1);
	} else {
	    curdir = dest;
	}
    }
    
/**
 * A list selection is mapped to the matching open command, and each command is then checked in
 * turn.
 */
public void commandAction(Command c, Displayable d)
{

	if ( (c == List.SELECT_COMMAND) && (d == mainwinlist) ) c = open_file;
	if ( (c == List.SELECT_COMMAND) && (d == sel_root) ) c = open;

	if (c == up)
	{
		// At cur_root, "up" does not move but the list is still refreshed.
		if (curdir.compareTo(cur_root) != 0) ChDir("..");
		ShowFileManagerMainWin();
    }

	if (c == about)
		new About(disp, mainwinlist);

	if (c == open)
	{
		// The chosen root plus "mobile/audio/" becomes both root and current folder, so "up" stops
		// there.
		curdir = sel_root.getString(sel_root.getSelectedIndex())+"mobile/audio/";
		cur_root = curdir;
		ShowFileManagerMainWin();
    }

	if (c == cancel2)
		disp.setCurrent(mainwinlist);

	if (c == cancel)
		pm_host.StartingMenu();

	if (c == open_file)
	{
		pm_host.callback_to = 3;

		int idx = mainwinlist.getSelectedIndex();

	// folders are listed first, files after them
	if (idx<=cur_dir_subfolders_cnt-1)
	{
		// Rows below cur_dir_subfolders_cnt are folders.
		String dirname =  mainwinlist.getString(idx);
		// ".." goes to ChDir unchanged; any other name becomes a full path, e.g.
		// "e:/mobile/audio/" plus "Rock" gives "e:/mobile/audio/Rock/".
		if (dirname != "..")
			dirname = curdir+dirname+"/";

		action_success = true;

		ChDir(dirname);

		if (action_success)
			ShowFileManagerMainWin();
	}	
		else
		{
			// Collects the full path and list row of every file row; ridx is the selected row's
			// position among them. With 2 folder rows and row 4 selected, ridx is 2.
			int ridx = 0, idx2 = 0, pos2;
			String[] ftmp = new String[1000], flist; int[] itmp = new int[1000]; int[] idxs;

			for (pos2 = cur_dir_subfolders_cnt; pos2 < mainwinlist.size(); pos2++)
			{
				ftmp[idx2] = curdir+mainwinlist.getString(pos2);
				itmp[idx2] = pos2;
				idx2++;
			}

			flist = new String[idx2];
			idxs = new int[idx2];
			System.arraycopy(ftmp, 0, flist, 0, idx2);
			System.arraycopy(itmp, 0, idxs, 0, idx2);
			ftmp = null; itmp = null;

			for (pos2 = 0; pos2 < idxs.length; pos2++)
			{
				if (idxs[pos2] == mainwinlist.getSelectedIndex()) 
					ridx = pos2;
			}

			pm_host.launchAudioPlayer(flist, idxs, ridx);
		}

    }

	if (c == settings)
		pm_host.ChangeSettings();

	if (c == select_playlist)
		pm_host.SelectPlaylist();

   	if (c == select_drive)
		SelectDrive();


	if (c == open_subfolders)
	{
		pm_host.callback_to = 3;
		// Holds up to 1500 gathered paths; g_point restarts at 0.
		files_temp = new String[1500];  g_point = 0;
		int subfolders_cnt = cur_dir_subfolders_cnt;
		getFilesFromDir(curdir);
		// listing the subfolders counts theirs: the shown folder keeps its own
		cur_dir_subfolders_cnt = subfolders_cnt;
		String[] files = new String[g_point];
		System.arraycopy(files_temp, 0, files, 0, g_point);



		for (pos = 0; pos < files.length; pos++)
		{
				System.out.println(files[pos]);
		}

	    	files_temp = null; System.gc();

		// Passes no row indexes and starts playback at the first gathered file.
		pm_host.launchAudioPlayer(files, null, 0);


	}

}
}
