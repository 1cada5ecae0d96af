/*
 * Keeps the player's settings in memory, stores them as one record in the RMS store
 * "calvatec_settings" and lets the user edit them on a form. LoadSettings fills the fields from
 * the first stored record, and SaveSettings writes them back in the same byte order, so the two
 * must change together. ChangeSettings remembers the screen to return to and builds the form.
 * commandAction is the form's listener: on OK it copies the form values into the fields, saves and
 * returns, and on Cancel it only returns. Load and save errors appear as an alert that stays until
 * dismissed.
 */
package calvatec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class SettingsHandler implements CommandListener{
        /**
         * Screen that Callback shows again; it stays null until ChangeSettings runs.
         */
        Displayable cb = null;

        // Values storage
        boolean ap_shuffle = false;
        byte volume = 50;
        /**
         * Index into the sort list built in ChangeSettings: 0 none, 1 and 2 name ascending and
         * descending, 3 and 4 date, 5 and 6 the first two name characters.
         */
        byte sort_files = 0;
        byte seek_step = 5;
        byte volume_step = 4;
        String start_drive = "/a/";

        // Settings bonds
        ChoiceGroup sort;
        /**
         * These form items, with sort, are rebuilt by each ChangeSettings call and read back by
         * commandAction on OK.
         */
        TextField s_dir;
        TextField tf_seek_step;
        TextField tf_volume_step;

        /**
         * Attached only to the error alert made in HandleError.
         */
        Command exit = new Command ("Выход", Command.ITEM, 3);
        Command ok = new Command("OK", Command.OK, 1);
        Command cancel = new Command("Отмена", Command.CANCEL, 1);

        Display disp;

        public SettingsHandler(Display display){
            disp = display;
        }

        /*
        * Load settings from RMS
        * */
        public void LoadSettings(){
		     // A record shorter than the layout raises EOFException, which is ignored, so fields
		     // read before the end take stored values and the rest keep their current ones.
		     try{
                    // With the create flag set, the first run gets an empty store, finds no record
                    // and keeps the defaults.
                    RecordStore rs = RecordStore.openRecordStore("calvatec_settings", true);

                    RecordEnumeration re = rs.enumerateRecords (null, null, false);

                    // Only the first enumerated record is read, and SaveSettings leaves exactly
                    // one.
                    if(re.hasNextElement()){
                        ByteArrayInputStream bis = new ByteArrayInputStream (re.nextRecord ());
                        DataInputStream dis = new DataInputStream(bis);
                        // Read order must match SaveSettings. writeUTF adds a 2-byte length, so
                        // the record is 6 bytes plus the encoded drive: "/a/" gives 3 + 2 + 5 = 10
                        // bytes.
                        volume=dis.readByte();
                        sort_files=dis.readByte();
                        start_drive=dis.readUTF();
                        seek_step=dis.readByte();
                        volume_step=dis.readByte();
                        ap_shuffle=dis.readBoolean();
                    }
                    rs.closeRecordStore ();
                }catch(Exception e){if (!(e instanceof EOFException)) HandleError(e,"LoadSettings");}
        }

        /*
        * Saves all settings to RMS
        * */
        public void SaveSettings(){
            try {
                RecordStore rs = RecordStore.openRecordStore("calvatec_settings", true);

                RecordEnumeration re = rs.enumerateRecords (null, null, false);

                // Remove every stored record, not just the first one
                while(re.hasNextElement()){
                   rs.deleteRecord(re.nextRecordId());
                }

                // Save the stuff
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                dos.writeByte(volume);
                dos.writeByte(sort_files);
                dos.writeUTF(start_drive);
                dos.writeByte(seek_step);
                dos.writeByte(volume_step);
                dos.writeBoolean(ap_shuffle);
                byte[] bytes = bos.toByteArray();
                // Added after the deletions, so this is the store's only record.
                rs.addRecord(bytes, 0, bytes.length);
                bytes = null;
                bos.close();
                dos = null;
                bos = null;
                rs.closeRecordStore ();
                rs = null;
            } catch (Exception e) {
                HandleError(e,"SaveSettings");
            }

        }

    void HandleError(Exception what, String where){
	    		  // toString already includes the message, so the text shows it twice, followed by
	    		  // the method name.
	    		  Alert ErrorOut = new Alert("Exception occured", what.toString()+" : "+what.getMessage()+" : ocurred at "+where, null, AlertType.ERROR);
	    		  // FOREVER keeps the alert up until the user picks a command.
	    		  ErrorOut.setTimeout(Alert.FOREVER);
	    		  ErrorOut.addCommand(exit);
	    		  System.err.println("[CALVATEC EXCEPTION]: "+what.toString()+" : "+what.getMessage()+" : ocurred at "+where);
	    		  // Replaces whatever screen was current.
	    		  disp.setCurrent(ErrorOut);
	}

    /*
    *  Form where user can change default settings
    * */
        public void ChangeSettings(Displayable callback){
            // Saved so that OK and Cancel can return to this screen.
            cb = callback;
            final Form form = new Form("Настройки");

		    //Defining controls
            // Sort order choices
            sort = new ChoiceGroup("Сортировка",ChoiceGroup.EXCLUSIVE);
            sort.append("Нет", null);
            sort.append("Имя: По возрастанию", null);
            sort.append("Имя: По убыванию", null);
            sort.append("Дата: По возрастанию", null);
            sort.append("Дата: По убыванию", null);
            sort.append("Имя (2 символа): По возрастанию", null);
            sort.append("Имя (2 символа): По убыванию", null);
            // The append order above fixes what each sort_files value means.
            sort.setSelectedIndex(sort_files, true);

            // Some text boxes for drive to start
            s_dir = new TextField("Стартовый диск: ", start_drive, 255, 0);

            // Numeric fields start with the current step values.
            tf_seek_step = new TextField("Шаг перемотки в %", String.valueOf(this.seek_step), 255, TextField.NUMERIC);
            tf_volume_step = new TextField("Шаг изменения громкости", String.valueOf(this.volume_step), 255, TextField.NUMERIC);

	   	    form.append(sort);
    	    form.append(s_dir);
    	    form.append(tf_seek_step);
    	    form.append(tf_volume_step);

		    form.addCommand (ok);
    	    form.addCommand (cancel);
    	    // OK and Cancel are handled in commandAction.
    	    form.setCommandListener(this);

            disp.setCurrent(form);
        }

    public void Callback(){
        disp.setCurrent(cb);
    }

    public void commandAction (Command command, Displayable displayable){
           if (command == ok){
               // Grab values
               start_drive = s_dir.getString();
               // The selected index, 0 to 6, fits in a byte.
               sort_files = (byte)sort.getSelectedIndex();
               seek_step = Byte.parseByte(tf_seek_step.getString());
               volume_step = Byte.parseByte(tf_volume_step.getString());
               // and store
               SaveSettings();
               Callback();
           }
            if(command == cancel)
                Callback();
    }
}
