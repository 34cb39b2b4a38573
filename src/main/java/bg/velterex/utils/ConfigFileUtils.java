/*
 * Reads and rewrites a key=value file line by line, keeping comments and line order. Every call
 * reads the whole file again, so no cached state can go stale. setDefaults and setProperty rebuild
 * the full list of lines and overwrite the file, holding a per-instance lock only around the
 * write. A missing or unreadable file reads as zero lines, so lookups return null or an empty map.
 */
package bg.velterex.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigFileUtils{

    private final Object lock = new Object();
    private final File configFile;
    private boolean trim;
    
    public ConfigFileUtils(String configFileStr){
        this.configFile = new File(configFileStr);
    }
    
    public ConfigFileUtils(){
        this.configFile = new File(System.getProperty("user.dir") + "/config/config.properties");
    }
    
    /**
     * Appends a key=value line at the end for each default whose key is absent, and existing
     * values are kept. The file is rewritten only if at least one line was added.
     */
    public void setDefaults(Map<String, String> def){
        List<String> lines = this.readFromFile();
        Map<String, String> original = this.readConfig();
        boolean needToWrite = false;
        for (Map.Entry<String, String> entry: def.entrySet()){
            if (!original.containsKey(entry.getKey())){
                lines.add(entry.getKey() + "=" + entry.getValue());
                needToWrite = true;
            }
        }
        if (needToWrite){
            synchronized (lock){
                this.writeTofile(lines);
            }
        }
    }
    
    /**
     * Skips lines that start with # and lines without =. The split limit of 2 keeps later = signs
     * in the value, so a=b=c gives key a with value b=c. If a key is repeated, its last value
     * wins.
     */
    public Map<String, String> readConfig(){
        Map<String, String> config = new HashMap<>();
        List<String> lines = this.readFromFile();
        for (String line: lines){
            if (!line.startsWith("#")){
                String[] lineParts = line.split("=",2);
                if (lineParts.length > 1){
                    if (this.trim){
                        config.put(lineParts[0].trim(), lineParts[1].trim());
                    }else {
                        config.put(lineParts[0], lineParts[1]);
                    }
                }
            }
        }
        return config;
    }
    
    /**
     * Compares keys ignoring case but without trimming, and scans every line so the last match
     * wins. For the line Pharmacy.Id=17, a lookup of pharmacy.id returns 17. Returns null when no
     * line matches.
     */
    public String getProperty(String key){
        String value = null;
        List<String> lines = this.readFromFile();
        for (String line: lines){
            if (!line.startsWith("#")){
                if (line.contains("=")){
                    String[] lineParts = line.split("=", 2);
                    if (lineParts[0].equalsIgnoreCase(key)){
                        if (lineParts.length > 1){
                            value = lineParts[1];
                        }
                    }
                }
            }
        }
        return value;
    }
    
    /**
     * Replaces the value on each matching line and keeps that line's original key spelling. If no
     * line matches, the file is written back unchanged and the key is not added.
     */
    public void setProperty(String key, String value){
        List<String> lines = this.readFromFile();
        List<String> newLines = new ArrayList<>();
        for (String line: lines){
            if (!line.startsWith("#")){
                if (line.contains("=")){
                    String[] lineParts = line.split("=");
                    if (lineParts[0].equalsIgnoreCase(key)){
                        newLines.add(lineParts[0] + "=" + value);
                        continue;
                    }
                }
            }
            newLines.add(line);
        }
        synchronized (lock){
            this.writeTofile(newLines);
        }
    }
    
    public boolean getTrim() {
        return trim;
    }

    public void setTrim(boolean trim) {
        this.trim = trim;
    }
    
    /**
     * Truncates the file and writes it again in UTF-8 with the platform line separator. An
     * IOException is only printed.
     */
    private void writeTofile(List<String> lines){
        try{
            FileOutputStream fileOutputStream = new FileOutputStream(this.configFile);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
            BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
            
            for (String line: lines){
                bufferedWriter.write(line);
                bufferedWriter.newLine();        
            }
            
            bufferedWriter.close();
            outputStreamWriter.close();
            fileOutputStream.close();
        }catch (IOException e){
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the lines read before any IOException, which for a missing file is an empty list.
     */
    private List<String> readFromFile(){
        String line;
        List<String> lines = new ArrayList<>();
        try{
            FileInputStream fileInputStream = new FileInputStream(this.configFile);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            while((line = bufferedReader.readLine()) != null){
                 lines.add(line);
            } 
            bufferedReader.close();
            inputStreamReader.close();
            fileInputStream.close();
        }catch (IOException e){
            e.printStackTrace();
        }
        return lines;
    }
}
