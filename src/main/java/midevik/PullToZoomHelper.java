package midevik;

public class PullToZoomHelper {
}
