/*
 * Wraps a file path for line-by-line reading through a RandomAccessFile, plus whole-file reads and
 * a line count taken once at construction. The constructor opens and at once closes a FileReader,
 * so a path that cannot be read throws before the RandomAccessFile is made. That IOException is
 * caught and file stays null, so later calls return 0, null or an empty array instead of throwing.
 */
package com.elvenia.controller.ota;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.RandomAccessFile;

public class HexFile {

    public String path = null;
    public RandomAccessFile file = null;
    public FileReader fileReader;
    public int offset = 0;
    public int lineCount = 0;

    public HexFile(String filePath){
        path = filePath;
        try {

            fileReader = new FileReader(new File(path));
            fileReader.close();

            file = new RandomAccessFile(path,"r");
            // countLines opens its own reader, so the RandomAccessFile position stays at the start
            // for readNextLine.
            lineCount = countLines();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public long getLength(){
        try {

            if (file!=null){
                return file.length();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public final int countLines(){

        int count=0;
        try {

            FileReader fileReader = new FileReader(new File(this.path));
            LineNumberReader line = new LineNumberReader(fileReader);
            String s = line.readLine();

            while (s != null) {
                count++;
                s = line.readLine();
            }
            line.close();

        } catch (Exception e) {

            e.printStackTrace();
        }
        return count;
    }

    public String readNextLine(){

        String line = null;
        try {

            if (file!=null){
                // RandomAccessFile.readLine maps each byte to one char and drops the line
                // terminator; it returns null at end of file.
                line = file.readLine();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return line;
    }

    public byte[] readBytes(){
        byte[] bytes=new byte[(int) getLength()];
        try {

            FileInputStream fis=new FileInputStream(path);
            fis.read(bytes,0,bytes.length);
            fis.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }
    
    
}
