/*
 * Holds one track's metadata as text fields plus raw key and value arrays; ReInitMetaData clears
 * all of it and marks the metadata as not collected.
 */
package calvatec;

class TrackMetaData {
    boolean MetaDataCollected = false;
	String trackTitle = "";
	String trackAuthor = "";
	String trackAlbum = "";
	String trackGenre = "";
	String trackYear = "";
    String[] rawMetaDataKeys;
	String[] rawMetaDataValues;
	void ReInitMetaData(){
	    MetaDataCollected = false;
        trackTitle = "";
		trackAuthor = "";
		trackAlbum = "";
		trackGenre = "";
		trackYear = "";
		rawMetaDataKeys = null;
		rawMetaDataValues = null;
	}
}
