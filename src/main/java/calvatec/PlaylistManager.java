/*
 * Saves playlists and two remembered playlist names in MIDP record stores. A playlist store holds
 * one writeUTF-encoded string per file path: savePlaylist writes these and getPlaylistContents
 * decodes them into an array. The default and starting names each sit in their own store, which
 * the setters empty and refill with one record, so the getters read the first record. Remove and
 * save report failure through HandleError, which clears the shared action_success flag; the other
 * methods rethrow wrapped exceptions or ignore them.
 */
package calvatec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/*
 * Class to save/read playlist contents
 * */
public class PlaylistManager
{

	/**
	 * Starts true for each removePlaylist call and only HandleError sets it false; savePlaylist
	 * never sets it back to true.
	 */
	boolean action_success;

	/*
	* Remove RecordStore and thus playlist
	* */
	boolean removePlaylist(String pls_name){
		action_success = true;

		try{
			// Throws if no store has this exact name or the store is still open, and HandleError
			// turns that into a false return.
			RecordStore.deleteRecordStore(pls_name);
		}catch(Exception e){HandleError(e,"removePlaylist");}
		return action_success;
	}

	/*
	* Saves list to RecordStore
	* */
	void savePlaylist(String pls_name, String[] files) {
		try {
			// The store name is the given name with the playlist_ prefix, and the store is created
			// when absent.
			RecordStore rs = RecordStore.openRecordStore("playlist_"+pls_name, true);

			RecordEnumeration re = rs.enumerateRecords (null, null, false);

			// Removing playlist info
			while (re.hasNextElement()) {
				// Old entries are deleted first, so the store ends up holding only the given
				// files.
				rs.deleteRecord (re.nextRecordId());
			}

			re = null;

			// Walks the array backwards, so three files are added as indexes 2, 1, 0; an empty
			// array leaves the store empty.
			int f_count = files.length - 1;

           	// Saving playlist info
            	while(f_count>=0)
            	{
            			// add serialized entry to record store
            			ByteArrayOutputStream bos = new ByteArrayOutputStream ();
                    	DataOutputStream dos = new DataOutputStream (bos);
                    	dos.writeUTF (files[f_count]);
                    	byte[] bytes = bos.toByteArray ();
                    	rs.addRecord (bytes, 0, bytes.length);
                    	bytes = null;
                    	bos.close ();
                    	dos=null;
                    	bos=null;
                    	f_count--;
            	}

			rs.closeRecordStore ();
			rs = null;

			System.gc();
		}catch(Exception e){HandleError(e,"savePlaylist");}
	}

	/*
	* Saves name of default playlist in RMS
	* */
	void setDefaultPlaylistName(String pls_name)
	throws Exception
	{
		try {
			// The loop below empties the store before one record is added, so the getter's first
			// record is the latest name.
			RecordStore rs = RecordStore.openRecordStore("calvatec_defaultpls", true);

			RecordEnumeration re = rs.enumerateRecords (null, null, false);

			// Removing stored name
			while (re.hasNextElement()) {
				rs.deleteRecord (re.nextRecordId());
			}

           	// Saving playlist name
    			ByteArrayOutputStream bos = new ByteArrayOutputStream ();
            	DataOutputStream dos = new DataOutputStream (bos);
            	dos.writeUTF (pls_name);
            	byte[] bytes = bos.toByteArray ();
            	rs.addRecord (bytes, 0, bytes.length);
            	bytes = null;
            	bos.close ();
            	dos=null;
            	bos=null;

			rs.closeRecordStore ();
			rs = null;

			System.gc();
		}catch(Exception e){throw new Exception(e.toString()+" : at getDefaultPlaylistName");}
	}

	void setStartingPlaylistName(String pls_name)
	throws Exception
	{
		try {
			RecordStore rs = RecordStore.openRecordStore("calvatec_startpls", true);

			RecordEnumeration re = rs.enumerateRecords (null, null, false);

			// Removing stored name
			while (re.hasNextElement()) {
				rs.deleteRecord (re.nextRecordId());
			}

           	// Saving playlist name
    			ByteArrayOutputStream bos = new ByteArrayOutputStream ();
            	DataOutputStream dos = new DataOutputStream (bos);
            	dos.writeUTF (pls_name);
            	byte[] bytes = bos.toByteArray ();
            	rs.addRecord (bytes, 0, bytes.length);
            	bytes = null;
            	bos.close ();
            	dos=null;
            	bos=null;

			rs.closeRecordStore ();
			rs = null;

			System.gc();
		}catch(Exception e){throw new Exception(e.toString()+" : at getStartingPlaylistName");}
	}

	String getStartingPlaylistName()
	throws Exception
	{
		String res = "";

		try {
			// Opened without creating, so a name that was never set throws here, and nextRecord
			// throws on an empty store; both reach the caller wrapped.
			RecordStore rs = RecordStore.openRecordStore("calvatec_startpls", false);

			RecordEnumeration re = rs.enumerateRecords (null, null, false);

        		ByteArrayInputStream bais = new ByteArrayInputStream (re.nextRecord ());
        		DataInputStream dis = new DataInputStream (bais);
        		res = dis.readUTF ();
        		dis.close ();
        		bais.close ();
        		dis=null;
        		bais=null;

			rs.closeRecordStore ();
			rs = null;
			re = null;

			System.gc();

			return res;
		}catch(Exception e){throw new Exception(e.toString()+" : at getStartingPlaylistName");}
	}

	void removeStartingPlaylist(){
		// Errors such as a missing store are ignored, so repeated calls do no harm.
		try{RecordStore.deleteRecordStore("calvatec_startpls");}catch(Exception e){}
	}

	void removeDefaultPlaylist(){
		try{RecordStore.deleteRecordStore("calvatec_defaultpls");}catch(Exception e){}
	}

	String getDefaultPlaylistName()
	throws Exception
	{
		String res = "";

		try {
			// Reads the record written by setDefaultPlaylistName and fails the same ways as
			// getStartingPlaylistName.
			RecordStore rs = RecordStore.openRecordStore("calvatec_defaultpls", false);

			RecordEnumeration re = rs.enumerateRecords (null, null, false);

        		ByteArrayInputStream bais = new ByteArrayInputStream (re.nextRecord ());
        		DataInputStream dis = new DataInputStream (bais);
        		res = dis.readUTF ();
        		dis.close ();
        		bais.close ();
        		dis=null;
        		bais=null;

			rs.closeRecordStore ();
			rs = null;
			re = null;

			System.gc();

			return res;
		}catch(Exception e){throw new Exception(e.toString()+" : at getDefaultPlaylistName");}
	}

	/*
	* Returns list of stored files in playlist
	* */
	String[] getPlaylistContents(String pls_name)
	throws Exception
    	 {
        	String[] files={""};
        	try {
        		// Uses the name exactly as passed and does not create the store, so a missing
        		// store throws.
        		RecordStore rs = RecordStore.openRecordStore(pls_name, false);
			RecordEnumeration re = rs.enumerateRecords (null, null, false);
        		files = new String[re.numRecords()];
        		if (files.length>0) files[0]="";


        		// Starts at -1 and is incremented before use, so three records fill indexes 0, 1
        		// and 2. A null comparator leaves the enumeration order undefined, so the order
        		// may differ from the saved array.
        		int cnt = -1;
        		System.out.println(""+re.numRecords());
        		while(re.hasNextElement() == true) {

        			cnt++;
				ByteArrayInputStream bais = new ByteArrayInputStream (re.nextRecord ());
				DataInputStream dis = new DataInputStream (bais);
				files[cnt] = dis.readUTF ();
				dis.close ();
				bais.close ();
				dis=null;
				bais=null;

        		}
        		rs.closeRecordStore ();
        		re = null;
			rs = null;
			System.gc();
        		return files;
        	}catch(Exception e){throw new Exception(e.toString()+" : occured at getPlaylistContents");}
    }



	public void HandleError(Exception what, String where)
	{
		// The exception stops here after printing, so this flag is removePlaylist's only signal of
		// failure.
		action_success = false;

	  	System.err.println("[CALVATEC EXCEPTION]: "+what.toString()+" : "+what.getMessage()+" : ocurred at "+where);
	}


}
