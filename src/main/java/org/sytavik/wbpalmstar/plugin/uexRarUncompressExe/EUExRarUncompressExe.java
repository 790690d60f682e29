/*
 * Extracts a RAR archive into a directory and reports the outcome to the page through one script
 * callback. Uncompress resolves both paths with HarAssAbs and sets the flag field. extractRarFiles
 * then opens the archive and walks its headers in order, writing each unencrypted entry through
 * createFile or createDirectory. Both of these first use isInsideDestination to confirm that the
 * entry resolves inside the target. The flag decides whether cbUncompress sends the JSON list of
 * extracted paths or a numeric result code, and it always belongs to the most recent Uncompress
 * call.
 */
package org.sytavik.wbpalmstar.plugin.uexRarUncompressExe;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;

public class EUExRarUncompressExe extends EUExBase {

	private static final String TAG = "EUExRarUncompressExe";
	private static final String CB_UNCOMPRESS="uexRarUncompressExe.cbUncompress";

	public EUExRarUncompressExe(Context context, EBrowserView eBrowserView) {
		super(context, eBrowserView);
	}

	@Override
	protected boolean clean() {
		return false;
	}
	/**
	 * Only the exact string "true" in the third argument sets it; when set, success sends the path
	 * list and any failure sends 'null'.
	 */
	private boolean flag=false;
	public void Uncompress(String[] parm) {
		if (parm.length < 3) {
			Log.d(TAG, "error parm length");
			return;
		}
		String rarPath = HarAssAbs.getAbsPath(parm[0]);
		String descDir = HarAssAbs.getAbsPath(parm[1]);
		 flag=parm[2].equals("true");
		String str="rarPath="+rarPath+"\n"+"descDir="+descDir+"flag="+Environment.getExternalStorageDirectory().getAbsolutePath();
		Log.d(TAG, str);
		File file = new File(rarPath);
		if (!file.exists()) {
			cbUncompress(1, null);
			Log.d(TAG, "rar文件不存在");
			return;
		}
		extractRarFiles(file, descDir);
	}

	public void extractRarFiles(File rarFile, String descDir) {
		File destination = new File(descDir);
		// The destination is created before the archive is opened, so it exists even when
		// extraction later fails.
		if (!destination.exists()) {
			destination.mkdirs();
		}
		Archive arch = null;
		try {
			arch = new Archive(rarFile);
		} catch (RarException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A null archive means the constructor threw; that case and an encrypted archive both
		// report result 1 without extracting anything.
		if (null != arch) {
			try {
				if (arch.isEncrypted()) {
					closeArchive(arch);
					cbUncompress(1, null);
					return;
				}
			}catch (Exception e){
				Log.d(TAG, "rar文件异常");
				closeArchive(arch);
				cbUncompress(1, null);
				e.printStackTrace();
				return;
			}
			JSONArray array=new JSONArray();
			FileHeader fh = null;
			while (true) {
				fh = arch.nextFileHeader();
				if (fh == null) {
					break;
				}
				// Encrypted entries are skipped one by one while the rest still extract, and they
				// leave no trace in the result list.
				if (fh.isEncrypted()) {
					Log.d(TAG, "file is encrypted cannot extract: "
							+ fh.getFileNameString());
					continue;
				}
				Log.d(TAG,
						"extracting: "
								+ fh.getFileNameString());
				try {
					if (fh.isDirectory()) {
						createDirectory(fh, destination);
					} else {
						File f = createFile(fh, destination);
						if (f == null) {
							continue;
						}
						JSONObject obj=new JSONObject();
						obj.put("filePath", f.getAbsolutePath().toString());
						OutputStream stream = new FileOutputStream(f);
						arch.extractFile(fh, stream);
						stream.close();
						// The path is added only after extractFile and close return; an exception
						// for one entry skips this line and the loop moves on to the next header.
						array.put(obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Log.d("TAG", "path"+array.toString());
			closeArchive(arch);
			// Result 0 is sent even when every entry was skipped, in which case the list is [].
			cbUncompress(0, array.toString());
		} else {
			Log.d("TAG", "arch else");
			cbUncompress(1, null);
		}
	}

	private void closeArchive(Archive arch) {
		try {
			arch.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String escapeJs(String s) {
		if (s == null) {
			return null;
		}
		// Only the quote: the page reads the JSON text's own escapes as before.
		return s.replace("'", "\\'");
	}

	private void cbUncompress(int  result, String  path) {
		
		Log.d(TAG, "message="+result);
		String js;
		if (flag) {
			js = SCRIPT_HEADER + "if(" + CB_UNCOMPRESS + "){"
					+ CB_UNCOMPRESS + "('" +escapeJs(path) + "');}";
		} else {
			js = SCRIPT_HEADER + "if(" + CB_UNCOMPRESS + "){"
					+ CB_UNCOMPRESS + "('" +result + "');}";
		}
		onCallback(js);
	}

	private File createFile(FileHeader fh, File destination) {
		File f = null;
		String name;
		// getFileNameW is used only for file headers that carry a Unicode name.
		if (fh.isFileHeader() && fh.isUnicode()) {
			name = fh.getFileNameW();
		} else {
			name = fh.getFileNameString();
		}
		// This check runs before anything touches the disk, so a name such as ..\x.txt returns
		// null and the caller skips that entry.
		if (!isInsideDestination(destination, name)) {
			Log.d(TAG, "entry outside destination: " + name);
			return null;
		}
		f = new File(destination, name);
		// An existing file is reused, and FileOutputStream then overwrites it.
		if (!f.exists()) {
			try {
				f = makeFile(destination, name);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return f;
	}

	private File makeFile(File destination, String name) throws IOException {
		File f = null;
		// Names are split on backslashes; for a\b\c.txt the loop makes /a and then /a/b under the
		// destination before creating the empty file /a/b/c.txt, parent first, so plain mkdir is
		// enough.
		String[] dirs = name.split("\\\\");
		if (null == dirs) {
			return f;
		}
		String path = "";
		int size = dirs.length;
		if (size == 1) {
			f = new File(destination, name);
		} else if (size > 1) {
			for (int i = 0; i < dirs.length - 1; i++) {
				path = path + File.separator + dirs[i];
				new File(destination, path).mkdir();
			}
			path = path + File.separator + dirs[dirs.length - 1];
			f = new File(destination, path);
			f.createNewFile();
		} else {
			return f;
		}
		return f;
	}

	private void createDirectory(FileHeader fh, File destination) {
		File f = null;
		if (fh.isDirectory() && fh.isUnicode()) {
			f = new File(destination, fh.getFileNameW());
			if (!f.exists() && isInsideDestination(destination, fh.getFileNameW())) {
				makeDirectory(destination, fh.getFileNameW());
			}
		} else if (fh.isDirectory() && !fh.isUnicode()) {
			f = new File(destination, fh.getFileNameString());
			if (!f.exists() && isInsideDestination(destination, fh.getFileNameString())) {
				makeDirectory(destination, fh.getFileNameString());
			}
		}
	}

	private boolean isInsideDestination(File destination, String name) {
		try {
			// Canonical paths resolve .. and symbolic links, and the backslash replacement lets
			// ..\ count as a parent step. The separator added to the prefix keeps /out2 from
			// counting as inside /out, and a path that cannot be resolved counts as outside.
			String base = destination.getCanonicalPath();
			String target = new File(destination,
					name.replace('\\', File.separatorChar)).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private void makeDirectory(File destination, String fileName) {
		String[] dirs = fileName.split("\\\\");
		if (null == dirs) {
			return;
		}
		String path = "";
		for (String dir : dirs) {
			// Each prefix is made in order, so for a\b this creates /a and then /a/b.
			path = path + File.separator + dir;
			new File(destination, path).mkdir();
		}

	}
}
