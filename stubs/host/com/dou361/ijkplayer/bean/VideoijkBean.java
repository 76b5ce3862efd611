// Stand-in for the dou361 ijkplayer widget library: one stream of a play source list.
package com.dou361.ijkplayer.bean;

/**
 * Empty here, whereas the library's bean holds each stream's fields.
 */
public class VideoijkBean {
}
