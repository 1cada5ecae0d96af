package calvatec;

import com.motorola.io.FileConnection;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.MetaDataControl;
import javax.microedition.media.control.VolumeControl;

public class AudioPlayerUI extends Canvas implements Runnable, CommandListener, PlayerListener {
	//main display
	Display disp;
	//host to call back on leaving
	exec host;
	//settings handler
	SettingsHandler sh;
	//files to play
	String[] files;
	//browser rows of the files (viewer use), null otherwise
	int[] idxs;
	//index of the playing file
	int current;
	//playing file, its connection and stream
	String fname="";
	FileConnection fc;
	InputStream is;
	//MMAPI player
	Player player;
	//pause state and the time it was paused at
	boolean paused=false;
	long paused_at=0;
	//track info and its scrolling title
	TrackMetaData md=new TrackMetaData();
	ScrollingText title;
	//repaint timer
	AudioPlayerRepaintControl repaint_control;
	Random rnd=new Random();
	//playlist name input
	TextBox name_box;
	//commands
	Command back=new Command("Назад",Command.BACK,1);
	Command pause=new Command("Пауза",Command.ITEM,1);
	Command next=new Command("Следующий",Command.ITEM,1);
	Command prev=new Command("Предыдущий",Command.ITEM,1);
	Command seek_fwd=new Command("Перемотка вперёд",Command.ITEM,2);
	Command seek_back=new Command("Перемотка назад",Command.ITEM,2);
	Command vol_up=new Command("Громче",Command.ITEM,2);
	Command vol_down=new Command("Тише",Command.ITEM,2);
	Command shuffle=new Command("Случайный порядок",Command.ITEM,3);
	Command playlist=new Command("Плейлист",Command.ITEM,3);
	Command save=new Command("Сохранить плейлист",Command.ITEM,3);
	Command save_ok=new Command("OK",Command.OK,1);
	Command save_cancel=new Command("Отмена",Command.CANCEL,1);
	public AudioPlayerUI(Display d,exec Host,String[] Files,SettingsHandler Sh) {
	//player for a list of files, from its first
		this(d,Host,Files,null,0,Sh);
	}
	public AudioPlayerUI(Display d,exec Host,String[] Files,int[] Idxs,int index,SettingsHandler Sh) {
	//player for the browser's files (viewer use)
		disp=d;
		host=Host;
		files=Files;
		idxs=Idxs;
		current=index;
		sh=Sh;
		addCommand(back);
		addCommand(pause);
		addCommand(next);
		addCommand(prev);
		addCommand(seek_fwd);
		addCommand(seek_back);
		addCommand(vol_up);
		addCommand(vol_down);
		addCommand(shuffle);
		addCommand(playlist);
		addCommand(save);
		setCommandListener(this);
		//scroll and repaint while it plays
		repaint_control=new AudioPlayerRepaintControl(this);
		repaint_control.StartProgramFlow(0,250);
	}
	/**
	 * Any previous player, stream and connection are closed before the fields take the new file,
	 * so none is left open when another track starts.
	 */
	synchronized void openFile(String name) throws Exception {
	//opens the file through the phone's file API
		closePlayer();
		fname=name;
		fc=(FileConnection)Connector.open("file://"+name);
		is=fc.openInputStream();
	}
	synchronized void prepareFile() throws Exception {
	//creates the player for the opened file
		String ext=fname.substring(fname.lastIndexOf('.')+1).toLowerCase();
		String type="audio/"+ext;
		if (ext.equals("mp3")) type="audio/mpeg";
		if (ext.equals("wav")) type="audio/x-wav";
		if (ext.equals("mid") || ext.equals("midi")) type="audio/midi";
		if (ext.equals("imy")) type="audio/iMelody";
		player=Manager.createPlayer(is,type);
		if (player==null)
			throw new MediaException("cannot play "+type);
		// The player is realized before setVolume and the metadata lookup, because MMAPI refuses
		// getControl on an unrealized player.
		player.realize();
		player.prefetch();
		player.addPlayerListener(this);
		setVolume();
		//track info
		md.ReInitMetaData();
		MetaDataControl mdc=(MetaDataControl)player.getControl("MetaDataControl");
		if (mdc!=null) {
			md.rawMetaDataKeys=mdc.getKeys();
			md.rawMetaDataValues=new String[md.rawMetaDataKeys.length];
			for (int i=0;i<md.rawMetaDataKeys.length;i++) {
				String key=md.rawMetaDataKeys[i];
				String value=mdc.getKeyValue(key);
				md.rawMetaDataValues[i]=value;
				if (key.equals(MetaDataControl.TITLE_KEY)) md.trackTitle=value;
				if (key.equals(MetaDataControl.AUTHOR_KEY)) md.trackAuthor=value;
				// "album" is a plain key name; MetaDataControl gives no constant for it.
				if (key.equals("album")) md.trackAlbum=value;
			}
			md.MetaDataCollected=true;
		}
		// The shown text is "Author - Title (Album)" when a title is known, and the file name
		// after its last '/' otherwise.
		String text=fname.substring(fname.lastIndexOf('/')+1);
		if (md.trackTitle!=null && md.trackTitle.length()>0) {
			text=md.trackTitle;
			if (md.trackAuthor!=null && md.trackAuthor.length()>0) text=md.trackAuthor+" - "+text;
			if (md.trackAlbum!=null && md.trackAlbum.length()>0) text=text+" ("+md.trackAlbum+")";
		}
		int width=Font.getDefaultFont().stringWidth(text);
		title=new ScrollingText(text,width,width);
	}
	synchronized void launchPlayer() throws Exception {
	//starts the sound
		paused=false;
		player.start();
	}
	synchronized void closePlayer() {
	//stops the sound and frees the file
		try {
			if (player!=null) player.close();
			if (is!=null) is.close();
			if (fc!=null) fc.close();
		}
		catch (Exception e) {
			System.err.println("[CALVATEC EXCEPTION]: "+e.toString()+" : occured at closePlayer");
		}
		// The fields are nulled even when a close throws, so the next openFile starts from none.
		player=null;
		is=null;
		fc=null;
	}
	synchronized void playTrack(int idx) {
	//plays file idx of the list
		current=idx;
		try {
			openFile(files[current]);
			prepareFile();
			launchPlayer();
		}
		catch (Exception e) {
			host.HandleError(e,"AudioPlayerUI : playTrack");
		}
	}
	void changeTrack(int step) {
	//next or previous track, a random one on shuffle;
	//past the list's end the player stays stopped
		int idx=current+step;
		// On shuffle the step is ignored, and the pick may be the playing track again.
		if (sh.ap_shuffle)
			idx=rnd.nextInt(files.length);
		if (idx>=0 && idx<files.length)
			playTrack(idx);
	}
	public synchronized void playerUpdate(Player p,String event,Object data) {
	//end of a track: the next one
	//(events of a replaced or paused player move nothing)
		if (event.equals(PlayerListener.END_OF_MEDIA) && p==player && !paused)
			changeTrack(1);
	}
	void setVolume() {
	//gives the volume to the player where it has a control for it
		VolumeControl vc=(VolumeControl)player.getControl("VolumeControl");
		if (vc!=null)
			vc.setLevel(sh.volume);
	}
	synchronized void pauseResume() throws Exception {
	//pause, or resume from where it stopped
		if (!paused) {
			// paused_at is in microseconds, as MMAPI media time is.
			paused_at=player.getMediaTime();
			paused=true;
			player.stop();
		}
		else {
			if (player.getState()!=Player.PREFETCHED) {
				//the device closed the stopped player: open the track again
				openFile(fname);
				prepareFile();
				// The position is set before start, so playback resumes at paused_at, not at 0.
				player.setMediaTime(paused_at);
			}
			launchPlayer();
		}
	}
	synchronized void seek(int direction) throws Exception {
	//moves by the seek step (% of the track), where its length is known
		long duration=player.getDuration();
		if (duration>0) {
			long time=player.getMediaTime()+direction*duration*sh.seek_step/100;
			player.setMediaTime(Math.max(0,Math.min(time,duration)));
		}
	}
	synchronized void changeVolume(int direction) {
	//volume by the volume step, kept in the settings
		sh.volume=(byte)Math.max(0,Math.min(100,sh.volume+direction*sh.volume_step));
		if (player!=null)
			setVolume();
		sh.SaveSettings();
	}
	void playEditorCallbackCancel(PlaylistEditor pe) {
	//editor closed: back unchanged
		disp.setCurrent(this);
	}
	void playEditorCallbackOk(String[] list,PlaylistEditor pe) {
	//edited list becomes the player's;
	//the editor only deletes, so a list of another length is no more the browser's
		if (list.length!=files.length)
			idxs=null;
		//the playing track's number is the count of tracks kept up to it, less one
		//(when it was deleted, next still goes on to the track after it)
		int kept=0;
		// For example, files a,b,c with current 2 and list a,c: a and c match, so kept is 2 and
		// current is 1. Had b been current, only a matches and current is 0, so next plays c. An
		// empty list leaves current at -1. The matching assumes the list is files in order with
		// entries removed.
		for (int i=0;i<=current && kept<list.length;i++)
			if (files[i].equals(list[kept])) kept++;
		current=kept-1;
		files=list;
		disp.setCurrent(this);
	}
	void playEditorCallbackPlay(String[] list,int idx,PlaylistEditor pe) {
	//edited list, and its track idx plays now
		playEditorCallbackOk(list,pe);
		// idx counts in the edited list, which is already in place here.
		playTrack(idx);
	}
	public void run() {
	//repaint timer: scroll the title while it plays
		if (title!=null && !paused && title.textwidth>getWidth())
			title.NextStep();
		repaint();
	}
	String formatTime(long microseconds) {
	//m:ss
		long seconds=microseconds/1000000;
		return seconds/60+":"+(seconds%60<10 ? "0" : "")+seconds%60;
	}
	protected void paint(Graphics g) {
		// The player is read once, since closePlayer may null it from another thread while
		// painting.
		Player p=player;
		int h=g.getFont().getHeight();
		g.setColor(0xFFFFFF);
		g.fillRect(0,0,getWidth(),getHeight());
		g.setColor(0x000000);
		if (title!=null)
			g.drawString(title.getStr(),title.getPos(),0,Graphics.TOP|Graphics.LEFT);
		// current counts from 0 and is shown from 1.
		g.drawString("Трек "+(current+1)+" из "+files.length,0,h,Graphics.TOP|Graphics.LEFT);
		String time="";
		if (paused)
			time=formatTime(paused_at)+" (пауза)";
		else if (p!=null) {
			time=formatTime(p.getMediaTime());
			if (p.getDuration()>0)
				time=time+" / "+formatTime(p.getDuration());
		}
		g.drawString(time,0,2*h,Graphics.TOP|Graphics.LEFT);
		g.drawString("Громкость: "+sh.volume,0,3*h,Graphics.TOP|Graphics.LEFT);
		g.drawString("Случайный порядок: "+(sh.ap_shuffle ? "да" : "нет"),0,4*h,Graphics.TOP|Graphics.LEFT);
	}
	public void commandAction(Command c,Displayable d) {
		try {
			if (c==back) {
				//stop and leave
				repaint_control.StopProgramFlow();
				closePlayer();
				if (idxs!=null)
					host.viewer_callback(true,idxs[current],this);
				else host.callback(true,this);
			}
			if (c==pause)
				pauseResume();
			if (c==next)
				changeTrack(1);
			if (c==prev)
				changeTrack(-1);
			if (c==seek_fwd)
				seek(1);
			if (c==seek_back)
				seek(-1);
			if (c==vol_up)
				changeVolume(1);
			if (c==vol_down)
				changeVolume(-1);
			if (c==shuffle) {
				sh.ap_shuffle=!sh.ap_shuffle;
				sh.SaveSettings();
			}
			if (c==playlist) {
				//the editor gets a copy: it drops its edits on close
				String[] list=new String[files.length];
				System.arraycopy(files,0,list,0,files.length);
				PlaylistEditor pe=new PlaylistEditor();
				pe.openList(list);
				pe.editList(this);
			}
			if (c==save) {
				//name of the playlist: RMS names hold 32, "playlist_" is added
				name_box=new TextBox("Имя плейлиста","",23,TextField.ANY);
				name_box.addCommand(save_ok);
				name_box.addCommand(save_cancel);
				name_box.setCommandListener(this);
				disp.setCurrent(name_box);
			}
			// An empty name saves nothing, but the box still closes below.
			if (c==save_ok && name_box.getString().length()>0)
				new PlaylistManager().savePlaylist(name_box.getString(),files);
			if (c==save_ok || c==save_cancel)
				disp.setCurrent(this);
		}
		catch (Exception e) {
			host.HandleError(e,"AudioPlayerUI : commandAction");
		}
	}
}
