package com.ralrevan.api;

import com.ralrevan.exception.EpkiException;

import java.io.IOException;

public class EpkiApi {

	static{
		// Loaded once when the class is initialized, so _setWorkDir and every other native method
		// in the package can link; if the library cannot be found, class initialization fails
		// before any call runs.
		System.loadLibrary("epki_jni");
	}

	public static String workDirectory = "";

	public static boolean isInit = false;

	/**
	 * Initializes the work directory with the given path
	 * @param workDir
	 * @throws EpkiException
	 */
	public static final void initApp(String workDir) throws EpkiException {
		setWorkDir(workDir);
	}


	/**
	 * Initializes the work directory from EPKI_WORKDIR or the platform default
	 * @throws EpkiException
	 */
	public static final void initApp() throws EpkiException, IOException {

		// EPKI_WORKDIR is read as a JVM system property, not an environment variable; when it is
		// absent, a per-OS default under the gpki/epki/conf layout is used.
		String workDir = System.getProperty("EPKI_WORKDIR");

		String osName = System.getProperty("os.name").toLowerCase();

		if (workDir == null){

			String file_separator = System.getProperty("file.separator");

			if (osName.indexOf("window") > -1){

				workDir =  "C:/gpki/epki/conf";
			}else{

				workDir =  System.getProperty("user.home")+file_separator+"gpki"+file_separator+"epki"+file_separator+"conf";
			}	
		}

		setWorkDir(workDir);

		isInit = true;
	}

	/**
	 * set the certification configuration work directory
	 * @param workDir The certification configuration work directory
	 * @throws EpkiException
	 */
	private static void setWorkDir(String workDir) throws EpkiException {

		// The first successful initialization wins for the whole JVM; later calls with a different
		// path return silently and leave workDirectory unchanged.
		if (isInit){

			return;

		}else{

			if (workDir == null || workDir.length() == 0) {
				throw new EpkiException(
						"The workDir is empty. You must input a value for it.");
			}
			workDirectory = workDir;

			// workDirectory is assigned before the native call, so if _setWorkDir throws,
			// workDirectory holds the new path while isInit stays false.
			_setWorkDir(workDir);

			isInit = true;
		}
	}

	public static String getVersion() {
		return "V2.0.2.0";
	}

	/**
	 * set the certification configuration work directory
	 * @param workDir The certification configuration work directory
	 */
	private static final synchronized native void _setWorkDir(String workDir)
	throws EpkiException;
}
