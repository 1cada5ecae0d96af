package calvatec;

/*
* Class to keep values for scrolling text
* */
class ScrollingText{
    int curpos = 0;
    String text;
    int textwidth;
    int tfpartw;
    ScrollingText(String value, int strWidth, int partWidth){
        this.text = value;
        this.textwidth = strWidth;
        this.tfpartw = partWidth;
    }
    /*
    * Generate new position for text, decreasing curpos with step,
    * if it goes far enough - return to begin
    * */
    void NextStep(){
        final int step = 2;
        curpos-=step;
        // checks if text goes away with last letters
        if(tfpartw - curpos*-1 < 2){
            curpos = 0;
        }
    }

    /* get curpos value */
    int getPos(){
        return curpos;
    }

    /* get the text */
    String getStr(){
        return text;
    }
}
