/*
* JSR-135 MetaDataControl, which MicroEmulator 2.0.4 lacks: the members the player calls
* */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface MetaDataControl extends Control {
	String AUTHOR_KEY = "author";
	String TITLE_KEY = "title";

	String[] getKeys();

	String getKeyValue(String key);
}
