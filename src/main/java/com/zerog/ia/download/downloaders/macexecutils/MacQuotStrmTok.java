/*
 * Splits text from a Reader into tokens, one per getNextToken call, at a delimiter (space by
 * default) unless delimiting is off; text between quote characters stays one token and backslashes
 * escape. The quoting and drained flags carry state between calls, and getType tells how the last
 * token ended.
 */
package com.zerog.ia.download.downloaders.macexecutils;

import java.io.IOException;
import java.io.Reader;

public class MacQuotStrmTok{

    private Reader in;

    private char quoteChar = '\"';
    private char delimiter = ' ';
    private boolean delimiting =true;

    public static final int NOTHING=-1;
    public static final int WORDS=-10;
    public static final int FULL_QUOTED=-11;
    public static final int HALF_QUOTED=-12;

    /**
     * Reset on every call; HALF_QUOTED means the input ended with a quote still open.
     */
    private int type = NOTHING;
    private boolean drained = false;
    private boolean quoting = false;

    public MacQuotStrmTok(Reader r){
        in = r;
    }
    public int getType(){
        return type;
    }
    public void setQuoteChar(char quoteChar){
        this.quoteChar = quoteChar;
    }
    public char getQuoteChar(){
        return quoteChar;
    }
    public void setDelimiter(char delimiter){
        this.delimiter = delimiter;
    }
    public char getDelimiter(){
        return delimiter;
    }
    public boolean isDelimiting(){ 
        return delimiting;
    }
    public void setDelimiting(boolean delimiting){ 
        this.delimiting = delimiting; 
    }

    /**
     * For the input ab "c d"e the calls return ab (WORDS, ended at the space), c d (FULL_QUOTED,
     * ended at the closing quote), e (WORDS, input drained) and then null (NOTHING).
     */
    public String getNextToken(){
        StringBuffer out = new StringBuffer();
        boolean escapeChar=false;
        if (drained){
            type = NOTHING;
            return null;
        }
        try{
            int chr=0;
            while((chr=in.read()) != -1) {
                // A doubled backslash yields one backslash, and a backslash before any other plain
                // character is kept along with that character.
                if (chr == '\\'){
                    //backslash
                    if (escapeChar){
                        //two backslashes in a row
                        out.append("\\");
                        escapeChar = false;
                    } else {
                        //this is an escaping backslash
                        escapeChar = true;
                    }
                    continue;
                } 
                if (chr == quoteChar){
                    //quote
                    if (escapeChar){
                        out.append("\"");
                        escapeChar=false;
                        continue;
                    }
                    if (quoting) {
                        //quote was already open
                        type=FULL_QUOTED;
                        quoting = false;
                        return out.toString();
                    } else {
                        quoting = true;
                        //we just started quoting
                        if (out.length() > 0){
                            type=WORDS;
                            return out.toString();
                        }
                    }
                }else if (isDelimiting() && chr==delimiter && !quoting){
                    //we hit our delimiter
                    if (escapeChar){
                        out.append("\\");
                        escapeChar=false;
                    }
                    // Runs of delimiters produce no empty tokens; inside quotes the delimiter
                    // falls through to the plain branch and becomes part of the token.
                    if (out.length()>0){
                        type=WORDS;
                        return out.toString();
                    }
                } else {
                    if (escapeChar){
                        out.append("\\");
                        escapeChar=false;
                    }
                    out.append(String.valueOf((char)chr));
                }
            }
        }catch (IOException ie){
            // A read error is printed and then handled like the end of input.
            ie.printStackTrace();
        }
        drained=true;
        if (quoting){
            type=HALF_QUOTED;
        }else {
            type=WORDS;
        }
        if (out.length() > 0){
            return out.toString();
        } else {
            return null;
        }
    }
    public void close(){
        if (in != null){
            try {
                in.close();
            } catch (IOException ie){
                ie.printStackTrace();
            }
        }
    }
}
