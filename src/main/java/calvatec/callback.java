package calvatec;

public interface callback{
    public void callback(boolean result, Object data);
    public void viewer_callback(boolean result, int remove_style, Object data);
}
