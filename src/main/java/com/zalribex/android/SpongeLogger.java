/*
 * Builds one log message through chained calls and then emits it through android.util.Log. Calls
 * such as msg, pretty, nullCheck, booleanCheck and stopTimer each append lines to msg, while tag
 * and tr set the tag and throwable for the next entry. One of the level methods (i, e, d and the
 * rest) joins the lines with newlines and writes them at that priority. It then clears the tag,
 * the lines and the throwable. The timer start is left in place, so one startTimer can be followed
 * by several stopTimer calls.
 */
package com.zalribex.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public class SpongeLogger {
    
    /**
     * Maps each short level name to its Log priority constant; toString gives the number, so Lvl.e
     * prints "6".
     */
    public enum Lvl{
        d (Log.DEBUG),
        i (Log.INFO),
        e (Log.ERROR),
        v (Log.VERBOSE),
        w (Log.WARN),
        wtf (Log.ASSERT);
        
        private int logLvlId;
        
        private Lvl(int logLvlId) {
            this.logLvlId = logLvlId;
        }

        public int getLvlId() {
            return logLvlId;
        }

        @Override
        public String toString() {
            return String.valueOf(logLvlId);
        }
    }
    
    /**
     * When false, level calls write nothing but still clear the collected lines.
     */
    private boolean log                         = true;
    private boolean logToFile                   = false;
    private String tag;                                                                 //Clear on log() call
    private String defaultTag;
    /**
     * Each entry becomes one line of the final message.
     */
    private Collection<String> msg              = new ArrayList<String>();              //Clear on log() call
    private long start;                                                                 //Clear on resetTimer() call
    private Throwable tr;                                                               //Clear on log() call
    
   
    public SpongeLogger(){}

    public SpongeLogger msg(String str){
        // Wraps the text in double quotes, so msg("ready") adds the line "ready" with its quotes.
        msg.add("\""+str+"\"");
        return self();
    }
    
    public SpongeLogger msg(Object o, String varName){
        // Adds a line such as "count => 3", or "count => NULL" for a null value.
        msg.add(varName+" => "+nullCheck(o));
        return self();
    }
    
    /**
     * For the list ["a", null] named "items" this adds "items : ", the separator, "[0] => a", "[1]
     * => NULL" and the separator again.
     */
    public SpongeLogger pretty(Collection<?> col, String name){
        msg.add(name+" : ");

        msg.add(SEPARATOR);
        int count = 0;
        for(Object o : col){
            msg.add("["+count+"] => "+nullCheck(o));
            count++;
        }
        msg.add(SEPARATOR);
        return self();
    }
    
    public SpongeLogger pretty(Object[] array, String name){
        // Arrays.asList keeps the element order, so array indexes match the printed ones.
        return pretty(Arrays.asList(array), name);
    }
    
    public SpongeLogger pretty(Map<?, ?> map, String name){
        msg.add(name+" : ");
        msg.add(SEPARATOR);
        // Lines follow the map's own iteration order, one "key => ... | value => ..." line per
        // entry.
        for(Map.Entry<?, ?> entry : map.entrySet()){
            msg.add("key => "+nullCheck(entry.getKey())+" | value => "+nullCheck(entry.getValue()));    
        }
        msg.add(SEPARATOR);
        return self();
    }
    
    
    private String nullCheck(Object o){
        return o == null ? "NULL" : o.toString();
    }
    
    public SpongeLogger nullCheck(Object o, String var){
        // Adds "x is null" or "x is not null".
        msg.add(var+" is"+(o == null ? "" : " not")+" null");
        return self();
    }
    
    public SpongeLogger booleanCheck(boolean b, String var){
        msg.add(var+" is "+b);
        return self();
    }
    
    public SpongeLogger startTimer(){
        this.start = System.currentTimeMillis();
        return self();
    }
    
    public SpongeLogger stopTimer(){
        long stop = System.currentTimeMillis();
        // If startTimer was never called, or resetTimer ran last, start is 0 and the figure is the
        // whole epoch time in milliseconds.
        long elapsed = stop - start;
        msg.add(elapsed+"ms elapsed since startTimer() has been called.");
        return self();
    }
    
    public SpongeLogger resetTimer(){
        this.start = 0;
        return self();
    }
    
    public SpongeLogger tag(Object o){
        // Null is refused because the tag comes from the object's runtime class; a SearchAdapter
        // subclass instance gives its own simple class name.
        if(o == null) throw new UnsupportedOperationException("The object passed as the tag log can't be null");
        return tag(o.getClass().getSimpleName());
    }
    
    public SpongeLogger tag(String str){
        this.tag = str;
        return self();
    }
    
    public SpongeLogger tr(Throwable tr){
        this.tr = tr;
        return self();
    }
    
    public SpongeLogger log(boolean b){
        this.log = b;
        return self();
    }
    
    public SpongeLogger logToFile(boolean b){
        this.logToFile = b;
        return self();
    }
    
    
    public void i(){
        log(Lvl.i);
    }
    
    public void e(){
        log(Lvl.e);
    }
    
    public void v(){
        log(Lvl.v);
    }
    
    public void wtf(){
        log(Lvl.wtf);
    }
    
    public void d(){
        log(Lvl.d);
    }
    
    public void w(){
        log(Lvl.w);
    }
    
    /**
     * Every level method funnels here; tr may be null, which the Log overloads accept.
     */
    private void log(Lvl lvl){
        if(this.log){
            switch (lvl) {
                case d:    Log.d(getTag(), getMsg(), tr); break;
                case i:    Log.i(getTag(), getMsg(), tr); break;
                case e:    Log.e(getTag(), getMsg(), tr); break;
                case v:    Log.v(getTag(), getMsg(), tr); break;
                case w:    Log.w(getTag(), getMsg(), tr); break;
                case wtf:  Log.wtf(getTag(), getMsg(), tr); break;             
                default:                                                break;
            }
        }
        // Runs even when logging is off, so lines never pile up across calls.
        clear();
    }
    
    private String getTag(){
        // A tag set with tag() covers one entry only and otherwise falls back to defaultTag.
        return this.tag == null ? defaultTag : this.tag;
    }
    
    private String getMsg(){
        StringBuilder msgBuilder = new StringBuilder();
        if(msg != null){
            for(String msg : this.msg){
                // A newline goes before each line except the first, so there is no leading or
                // trailing newline.
                msgBuilder.append((msgBuilder.length() == 0 ? "" : "\n")+msg);
            }
        }
        return msgBuilder.toString();
    }
    
    private void clear(){
        this.tag = null; this.msg.clear(); this.tr = null;
    }
    
    private SpongeLogger self(){
        return this;
    }
    
    public static final String BREAK = "\n ";
    public static final String SEPARATOR = "----------";
 
}
