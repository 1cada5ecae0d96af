package calvatec;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public class exec extends MIDlet implements callback, CommandListener {
	//which screen to return to on callback
	int callback_to=0;
	int pos;
	//main display
	Display disp;
	//file browser object
	FileBrowser fb;
	//settings handler
	SettingsHandler sh;
	//starting menu list
	List start_menu;
	//screen to return to from playlist selection
	Displayable back;
	//commands
	//empty commands (close command) for MM and apps
	Command empty=new Command("",Command.OK,0);
	/**
	 * These blank commands use priority 0 and belong only to the fake window.
	 */
	Command empty2=new Command("",Command.CANCEL,0);
	//playlist management-based commands
	Command playlist_open=new Command("Открыть",Command.ITEM,1);
	Command playlist_delete=new Command("Удалить",Command.ITEM,1);
	Command playlist_cancel=new Command("Отмена",Command.CANCEL,1);
	Command playlist_default=new Command("По умолчанию",Command.ITEM,1);
	Command playlist_starting=new Command("Сделать стартовым",Command.ITEM,1);
	Command remove_default=new Command("Снять плейлист с умолчания",Command.ITEM,1);
	Command remove_starting=new Command("Снять плейлист со старта",Command.ITEM,1);
	//selection from menu
	Command startmenu_select=new Command("Выбрать",Command.OK,1);
	//settings-related command
	Command settings=new Command("Настройки",Command.ITEM,1);
	//generic "empty" command for starting_menu
	Command empty3=new Command("",Command.CANCEL,0);
	//playlist selection list
	List sel_play;
	//first launch indicator - initialize only on first startup
	boolean firstLaunch=true;
	public exec() {
	//constructor
		disp=Display.getDisplay(this);
	}
	protected void pauseApp() {
	//unused method
	}
	protected void startApp() throws MIDletStateChangeException {
		// startApp runs again after every resume from pause, and this flag limits Initialize to
		// the first start.
		if (this.firstLaunch) {
			this.firstLaunch=false;
			//on first app startup
			Initialize();
		}
	}
	void Initialize() {
	//subroutine to get first menu
	//view (with previous playlist or not)
		//create settings handler
		sh=new SettingsHandler(disp);
		//load settings
		sh.LoadSettings();
		//initialize browser MM
		fb=new FileBrowser(this,disp,sh);
		//declare playlist manager
		PlaylistManager pm=new PlaylistManager();
		String start="";
		try {
			//get starting playlist name
			start=pm.getStartingPlaylistName();
		}
		catch (Exception e) {
			// Resetting to "" makes the comparison below fall through to StartingMenu whenever the
			// lookup fails.
			start="";
			System.err.println("[CALVATEC EXCEPTION]: "+e.toString()+" : occured at StartingMenu");
		}
		if (start.compareTo("")!=0) {
			//if starting playlist is set
			//get file list
			try {
				//when audio player stops, call back to the starting menu
				callback_to=1;
				// callback_to is set to 1 before the player opens, so stopping the player leads to
				// the starting menu. Playlists are stored under "playlist_" plus their name.
				String[] files=pm.getPlaylistContents("playlist_"+start);
				pm=null;
				//start audio player
				launchAudioPlayer(files,null,0);
			}
			catch (Exception e) {
				//on error - starting menu
				StartingMenu();
			}			
		}
		else StartingMenu();
	}
	/**
	 * The menu is rebuilt on each call, so the default and starting playlist entries match what is
	 * stored now. Entries 0 and 1 are fixed, and commandAction treats index 2 as the default
	 * playlist.
	 */
	void StartingMenu() {
	//starting menu
		//set new callback id
		callback_to=1;
		//start list
		start_menu=new List("CalvaTec",List.IMPLICIT);
		//standard options
		start_menu.append("Выбрать файлы", null);
		start_menu.append("Выбрать плейлист", null);
		//manage default playlist
		PlaylistManager pm=new PlaylistManager();
		String def="";
		try {
			//get default playlist
			def=pm.getDefaultPlaylistName();
		}
		catch (Exception e) {
			def="";
			System.err.println("[CALVATEC EXCEPTION]: "+e.toString()+" : occured at StartingMenu");
		}
		if (def!="")
		//if default playlist set then show it
			start_menu.append("Плейлист по умолчанию: "+def, null);
		//look for starting playlist
		String start="";
		try {
			//get starting playlist
			start=pm.getStartingPlaylistName();
		}
		catch (Exception e) {
			start="";
			System.err.println("[CALVATEC EXCEPTION]: "+e.toString()+" : occured at StartingMenu");
		}
		//delete unused playlist manager instance
		pm=null;
		if (start.compareTo("")!=0)
		//if starting list is set then show it
			start_menu.append("Стартовый плейлист: "+start, null);
		//add commands
		start_menu.addCommand(this.empty3);
		start_menu.addCommand(this.startmenu_select);
		start_menu.addCommand(this.remove_default);
		start_menu.addCommand(this.remove_starting);
		start_menu.addCommand(this.settings);
		start_menu.setCommandListener(this);
		//start menu goes in
		disp.setCurrent(start_menu);
	}
	/**
	 * The current screen is saved in back so that cancelling returns to it.
	 */
	void SelectPlaylist() {
	//function handles playlist selection window
		//set callback value
		callback_to=2;
		//set back
		back=disp.getCurrent();
		sel_play=new List("Плейлисты",List.IMPLICIT);
		try {
			//get all records
			String[] recordstores=RecordStore.listRecordStores();
			// The pos field is the loop counter. substring(9) removes the 9-character "playlist_"
			// prefix, so "playlist_rock" is listed as "rock".
			pos=0;
			while(pos<recordstores.length) {
				//filter out all playlists into the list
				if (recordstores[pos].startsWith("playlist_"))
					sel_play.append(recordstores[pos].substring(9),null);
				pos++;
			}			
		}
		catch (Exception e) {
			HandleError(e,"SelectPlaylist");
		}
		sel_play.addCommand(playlist_open);
		sel_play.addCommand(playlist_delete);
		sel_play.addCommand(playlist_default);
		sel_play.addCommand(playlist_starting);
		sel_play.addCommand(playlist_cancel);
		sel_play.setCommandListener(this);
		disp.setCurrent(sel_play);
	}
	/**
	 * The alert uses a FOREVER timeout, so it stays until the user dismisses it.
	 */
	public void HandleError(Exception what,String where) {
	//fatal errors handler
		//create info screen
		Alert ErrorOut=new Alert("Exception occured",what.toString()+" : "+what.getMessage()+" : ocurred at "+where,null,AlertType.ERROR);
		//info screen stays forever
		ErrorOut.setTimeout(Alert.FOREVER);
		System.err.println("[CALVATEC EXCEPTION]: "+what.toString()+" : "+what.getMessage()+" : ocurred at "+where);
		disp.setCurrent(ErrorOut);
	}
	protected void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
	}
	/**
	 * When idxs is null, playback starts at filelist[0], or at "" if the list is empty. Otherwise
	 * index must be a valid position in filelist.
	 */
	public void launchAudioPlayer(String[] filelist,int[] idxs,int index) {
	//arguments:
	//	filelist	:	full list of filenames
	//	idxs		:	playlist indices (for viewers)
	//	index		:	selected file index
		//audio player instance
		AudioPlayerUI apUI=null;
		//file to start with
		String fname="";
		if (idxs==null) {
		//create new audio player MM instance
		//for normal use (playlist/file list)
			apUI=new AudioPlayerUI(disp,this,filelist,sh);
			//take first element of file list as file name
			if (filelist.length>0) fname=filelist[0];
		}
		else {
		//create new audio player MM instance
		//for viewer use (one-window file list)
			apUI=new AudioPlayerUI(disp,this,filelist,idxs,index,sh);
			//get requested filename for direct play start
			fname=filelist[index];
		}
		//check if MM instance is loaded
		if (apUI!=null) {
			// The player screen is made current before the file is opened, prepared and started in
			// that order. A failure at any step raises the error alert.
			try {
				//switch to new view
				disp.setCurrent(apUI);
				//open the starting file
				apUI.openFile(fname);
				//prepare to play
				apUI.prepareFile();
				//start engine
				apUI.launchPlayer();
			}
			catch (Exception e) {
				HandleError(e,"launchAudioPlayer");
			}
		}
	}
	public void ChangeSettings() {
	//callable settings MM
		sh.ChangeSettings(disp.getCurrent());
	}
	/**
	 * Assigning null to killMe clears only this method's parameter.
	 */
	public void viewer_callback(boolean createFakeWin, int new_idx, Object killMe) {
	//this is a callback from viewer
	//returns to the file browser list at the given index
		killMe=null;
		System.gc();
		// The blank form carries two blank commands, OK and CANCEL, and commandAction answers
		// either one with setCurrent(null). It is shown before the target screen is made current.
		if (createFakeWin) {
			//create non-visible GUI
			Form fake_win=new Form("");
			//add off-view buttons
			fake_win.addCommand(empty);
			fake_win.addCommand(empty2);
			fake_win.setCommandListener(this);
			//set FAKE new window's visibility
			disp.setCurrent(fake_win);
		}
		//not handled via callback_to value
		//reset selected index
		this.fb.mainwinlist.setSelectedIndex(new_idx,true);
		//set it as _CURRENT_
		disp.setCurrent(this.fb.mainwinlist);
	}
	public void callback(boolean createFakeWin, Object killMe) {
	//standard callback function for audio player
	//also will be used for "main menu hook"
		killMe=null;
		System.gc();
		if (createFakeWin) {
			//create non-visible GUI
			Form fake_win=new Form("");
			//add off-view buttons
			fake_win.addCommand(empty);
			fake_win.addCommand(empty2);
			fake_win.setCommandListener(this);
			//set FAKE new window's visibility
			disp.setCurrent(fake_win);
		}
		// callback_to chooses where control returns: 3 is the file browser list, 2 is the playlist
		// list and 1 rebuilds the starting menu. Any other value, including the initial 0, changes
		// no screen here.
		if (callback_to==3)
		//single file
			disp.setCurrent(this.fb.mainwinlist);
		if (callback_to==2)
		//playlists
			disp.setCurrent(this.sel_play);
		if (callback_to==1)
		//onstart gui
			StartingMenu();
	}
	/**
	 * Each command is tested by its own if, in order. Reassigning c lets implicit list selection
	 * run the same branch as the matching explicit command.
	 */
	public void commandAction(Command c, Displayable d) {
		if (c==List.SELECT_COMMAND) {
		//select via interface
			if (d==sel_play)
			//playlist
				c=playlist_open;
			if (d==start_menu)
				c=startmenu_select;
		}
		if (c==empty || c==empty2)
			//hide the fake window
			disp.setCurrent(null);
		if (c==settings)
		//redirect to settings handler
			sh.ChangeSettings(disp.getCurrent());
		if (c==startmenu_select) {
			int idx=start_menu.getSelectedIndex();
			// The reference is dropped after reading the index, and StartingMenu creates a new
			// list when it is needed.
			start_menu=null;
			if (idx==0) {
				//browse files
				fb.browseDir(sh.start_drive+"mobile/audio/");
			}
			if (idx==1) {
				//select playlist
				SelectPlaylist();
			}
			if (idx==2) {
				//launch default playlist
				//get playlist manager
				try {
					PlaylistManager pm=new PlaylistManager();
					String def="";
					try {
						//get default playlist
						def=pm.getDefaultPlaylistName();
					}
					catch (Exception e) {
						def="";
						System.err.println("[CALVATEC EXCEPTION]: "+e.toString()+" : occured at commandAction : startmenu_select");
					}
					if (def!="") {
					//if default playlist set then play it
						String[] files=pm.getPlaylistContents("playlist_"+def);
						pm=null;
						launchAudioPlayer(files,null,0);
					}
					pm=null;
				}
				catch (Exception e) {
					HandleError(e,"commandAction : playlist_open");
				}
			}
		}
		// The starting menu is rebuilt afterwards so the removed entry disappears.
		if (c==remove_default) {
		//remove default playlist
		PlaylistManager pm=new PlaylistManager();
		pm.removeDefaultPlaylist();
		pm=null;
		StartingMenu();
		}
		if (c==remove_starting) {
		//remove starting playlist
		PlaylistManager pm=new PlaylistManager();
		pm.removeStartingPlaylist();
		pm=null;
		StartingMenu();
		}
		// With an empty list, getSelectedIndex is -1 and getString throws
		// IndexOutOfBoundsException. That exception is ignored, so nothing happens.
		if (c==playlist_open)
		//open selected playlist
			try {
				PlaylistManager pm=new PlaylistManager();
				String[] files=pm.getPlaylistContents(
						"playlist_"+sel_play.getString(
								sel_play.getSelectedIndex()
								)
								);
				pm=null;
				launchAudioPlayer(files,null,0);
			}
			catch (Exception e) {
				if (!(e instanceof IndexOutOfBoundsException))
					HandleError(e,"commandAction : playlist_open");
			}
		if (c==playlist_starting) {
			//set starting playlist
			PlaylistManager pm=new PlaylistManager();
			try {
				pm.setStartingPlaylistName(sel_play.getString(
								sel_play.getSelectedIndex()
								));
			}
			catch (Exception e) {
				if (!(e instanceof IndexOutOfBoundsException))
					HandleError(e,"commandAction : playlist_default");
			}
			pm=null;
		}
		// The default and starting markers are cleared first if they name the selected playlist.
		// The list entry is removed only when removePlaylist returns true.
		if (c==playlist_delete)
		//delete selected playlist
			try {
				PlaylistManager pm=new PlaylistManager();
				String def="";
				String start="";
				try {
					//get default and starting playlists
					def=pm.getDefaultPlaylistName();
				}
				catch (Exception e) {
					def="";
				}
				try {
					start=pm.getStartingPlaylistName();
				}
				catch (Exception e) {
					start="";
					System.err.println("[CALVATEC EXCEPTION]: "+e.toString()+" : occured at commandAction : startmenu_select");
				}
				if (def!="" && def.compareTo(sel_play.getString(
								sel_play.getSelectedIndex()
								))==0)
					pm.removeDefaultPlaylist();
				if (start!="" && start.compareTo(sel_play.getString(
								sel_play.getSelectedIndex()
								))==0)
					pm.removeStartingPlaylist();
				boolean res=pm.removePlaylist(
								"playlist_"+sel_play.getString(
										sel_play.getSelectedIndex()
										)
										);
				pm=null;
				if (res)
					sel_play.delete(sel_play.getSelectedIndex());
			}
			catch (Exception e) {
				if (!(e instanceof IndexOutOfBoundsException))
					HandleError(e,"commandAction : playlist_delete");
			}
		//cancel of selection
		if (c==playlist_cancel) {
			// When back is the starting menu (title "CalvaTec"), the menu is rebuilt instead of
			// shown again. This keeps its default and starting entries in step with changes made
			// in the playlist list.
			sel_play=null;
			if (back.getTitle()!="CalvaTec")
				disp.setCurrent(back);
			else StartingMenu();
		}
		if (c==playlist_default) {
			//set default playlist
			PlaylistManager pm=new PlaylistManager();
			try {
				pm.setDefaultPlaylistName(sel_play.getString(
								sel_play.getSelectedIndex()
								));
			}
			catch (Exception e) {
				if (!(e instanceof IndexOutOfBoundsException))
					HandleError(e,"commandAction : playlist_default");
			}
			pm=null;
		}
	}
}
