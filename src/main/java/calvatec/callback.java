/*
 * Two callbacks taking a flag and object; viewer_callback adds an index.
 */
package calvatec;

public interface callback{
    public void callback(boolean createFakeWin, Object killMe);
    public void viewer_callback(boolean createFakeWin, int new_idx, Object killMe);
}
