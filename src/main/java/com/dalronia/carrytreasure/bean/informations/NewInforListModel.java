/*
 * Holds one list entry in seventeen public fields, three int counters and fourteen strings, each
 * paired with a getter and a setter. Because the fields are public, direct assignment and the
 * setters write the same storage. The getters add no logic, so both routes always agree.
 */
package com.dalronia.carrytreasure.bean.informations;

/**
 * Implements neither Serializable nor Parcelable, unlike the other two beans here. The implicit
 * constructor leaves the strings null and the counters at 0.
 */
public class NewInforListModel {
   public String bigtitlepic;
   /**
    * commentnum, readnum and zannum default to 0, so an entry whose counts were never set looks
    * the same as one with real zero counts; the setters also accept negative values.
    */
   public int commentnum;
   public String createtime;
   public String despic;
   public String groupcode;
   public String inforid;
   public String inforname;
   /**
    * A string rather than a boolean; the class attaches no meaning to its values.
    */
   public String isread;
   public int readnum;
   public String sharepic;
   public String subtitle;
   public String tag;
   public String tagcolor;
   public String title;
   public String titlepic;
   public String type;
   public int zannum;

   public String getBigtitlepic() {
      return bigtitlepic;
   }

   public int getCommentnum() {
      return commentnum;
   }

   public String getCreatetime() {
      return createtime;
   }

   public String getDespic() {
      return despic;
   }

   public String getGroupcode() {
      return groupcode;
   }

   public String getInforid() {
      return inforid;
   }

   public String getInforname() {
      return inforname;
   }

   public String getIsread() {
      return isread;
   }

   public int getReadnum() {
      return readnum;
   }

   public String getSharepic() {
      return sharepic;
   }

   public String getSubtitle() {
      return subtitle;
   }

   public String getTag() {
      return tag;
   }

   public String getTagcolor() {
      return tagcolor;
   }

   public String getTitle() {
      return title;
   }

   public String getTitlepic() {
      return titlepic;
   }

   public String getType() {
      return type;
   }

   public int getZannum() {
      return zannum;
   }

   public void setBigtitlepic(String bigtitlepic) {
      this.bigtitlepic = bigtitlepic;
   }

   public void setCommentnum(int commentnum) {
      this.commentnum = commentnum;
   }

   public void setCreatetime(String createtime) {
      this.createtime = createtime;
   }

   public void setDespic(String despic) {
      this.despic = despic;
   }

   public void setGroupcode(String groupcode) {
      this.groupcode = groupcode;
   }

   public void setInforid(String inforid) {
      this.inforid = inforid;
   }

   public void setInforname(String inforname) {
      this.inforname = inforname;
   }

   public void setIsread(String isread) {
      this.isread = isread;
   }

   public void setReadnum(int readnum) {
      this.readnum = readnum;
   }

   public void setSharepic(String sharepic) {
      this.sharepic = sharepic;
   }

   public void setSubtitle(String subtitle) {
      this.subtitle = subtitle;
   }

   public void setTag(String tag) {
      this.tag = tag;
   }

   public void setTagcolor(String tagcolor) {
      this.tagcolor = tagcolor;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public void setTitlepic(String titlepic) {
      this.titlepic = titlepic;
   }

   public void setType(String type) {
      this.type = type;
   }

   /**
    * Stores the int as given. If a caller adds 1 to Integer.MAX_VALUE before calling this, the
    * count has already wrapped to Integer.MIN_VALUE.
    */
   public void setZannum(int zannum) {
      this.zannum = zannum;
   }
}
