/*
 * Persists a list of MMDataModel records in a single mm_data file under a cache directory using
 * Java serialization. save replaces the file, load reads it back while accepting only listed
 * classes, and clear deletes it. load returns null when the file is missing or cannot be read, and
 * save swallows write errors, so callers get no failure signal beyond a null load.
 */
package com.tencent.zebra.util.report.mmreport;

import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MMDataStore {
	private static final String DATA_FILE_NAME = "mm_data";
	
	/**
	 * Checked against every class descriptor in the stream; any other type, such as a TreeMap set
	 * through setDataMap or an unlisted value type in a model's map, makes load return null.
	 */
	private static final Set<String> PERMITTED_CLASSES = new HashSet<String>(Arrays.asList(
			MMDataModel.class.getName(),
			"java.util.ArrayList",
			"java.util.LinkedList",
			"java.util.HashMap",
			"java.lang.Number",
			"java.lang.Integer",
			"java.lang.Long",
			"java.lang.Short",
			"java.lang.Byte",
			"java.lang.Double",
			"java.lang.Float",
			"java.lang.Boolean",
			"java.lang.Character",
			"java.lang.String"));
	
	public static void save(List<MMDataModel> list){
		writeList(list, DATA_FILE_NAME);
	}
	
	public static List<MMDataModel> load(){
		return readList(DATA_FILE_NAME);
	}
	
	public static void clear(){
		deleteFile(DATA_FILE_NAME);
	}
	
	@SuppressWarnings("unchecked")
	private static List<MMDataModel> readList(String fileName){
		List<MMDataModel> list = null;
		ObjectInputStream ois = null;
		File file = new File(getCacheDir() + File.separator + fileName);
		if(!file.exists()){
			return list;
		}
		try {
			ois = new ObjectInputStream(new FileInputStream(file)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					// Rejects the class by name before it is loaded, so only the listed types can
					// be created while reading.
					if (!PERMITTED_CLASSES.contains(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "Unexpected class in data file");
					}
					return super.resolveClass(desc);
				}
			};
			// The generic cast is unchecked; the element types are limited only by the class check
			// above.
			list = (List<MMDataModel>) ois.readObject();
		} catch (Exception e) {
			// Any read or class failure yields null, the same as a missing file.
			list = null;
		} finally{
			if(ois != null){
				try {
					ois.close();
				} catch (Exception e2) {
				}
			}
		}
		return list;
	}
	
	private static void writeList(List<MMDataModel> dataList, String fileName){
		File file = new File(getCacheDir() + File.separator + fileName);
		// The old file is deleted first so createNewFile can succeed; if that still returns false,
		// nothing is written.
		if (file.exists()){
			file.delete();
		}
		try {
			if(!file.createNewFile()){
				return;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(dataList);
			oos.flush();
		} catch (Exception e) {
		}finally{
			if(oos != null){
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private static void deleteFile(String fileName){
		File file = new File(getCacheDir() + File.separator + fileName);
		if(file.exists()){
			file.delete();
		}
	}
	
	/**
	 * The base dir ends in "/", so this yields ".../files/cache/" on external storage or
	 * "<filesDir>/cache/" internally.
	 */
	public static String getCacheDir() {
        return getBaseDir() + "cache/";
    }
	
	protected static String getBaseDir() {
        String path;
        // Uses the external storage path when StorageUtil reports an SD card; otherwise it uses
        // the app's internal files directory.
        if (StorageUtil.isSdCardAvailable()) {
            path = "/sdcard/Android/data/"
            		+ GlobalConfig.getContext().getPackageName() + "/files/";
        } else {
            path = GlobalConfig.getContext().getFilesDir().getAbsolutePath()
                    + "/";
        }
        return path;
    }
}
