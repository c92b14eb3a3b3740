/*
 * Holds one pushed message as public fields with no methods; code reads and writes them directly.
 */
package com.galnevo.galnevo.bean.change;

public class JpushBean {

    public int id;
    public String updatetime;
    public String title;
    public String content;
    public String outlink;
    public int type;
    public int read;
    public int like;//0:取消赞 1赞
}
