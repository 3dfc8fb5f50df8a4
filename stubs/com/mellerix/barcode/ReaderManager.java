// Stand-in for the device's barcode reader API: the connection to the device's reader. It keeps the
// reader's settings as the device would and hands decoded barcodes to the application by broadcast.
package com.mellerix.barcode;

import android.content.Context;
import android.content.Intent;

import com.mellerix.barcode.decoder.BcReaderType;
import com.mellerix.barcode.decoder.ClResult;
import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.SymbologyType;
import com.mellerix.barcode.decoderparams.ReaderOutputConfiguration;
import com.mellerix.barcode.decoderparams.SymbologyInterface;
import com.mellerix.barcode.decoderparams.UserPreference;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.EnumMap;
import java.util.Map;

/**
 * Handle on the barcode reader. The reader's state belongs to the device, so it outlives every
 * handle: settings given through one handle are read back through the next.
 */
public class ReaderManager {
	/** The engine in this device: a 2D imager, it reads every symbology. */
	private static final BcReaderType ENGINE = BcReaderType.Moto_2D_4500;

	// The device
	private static final Map<SymbologyType, SymbologyInterface> symbologies = new EnumMap<>(SymbologyType.class);
	private static ReaderOutputConfiguration output = new ReaderOutputConfiguration();
	private static UserPreference preferences = new UserPreference();
	private static boolean active = true;
	/** Barcode in front of the reader, not read yet: { code type, data } */
	private static String[] pending = null;
	/** Handle whose application receives the decoded data */
	private static ReaderManager connected = null;

	private final Context context;

	private ReaderManager(Context ctx) {
		context = ctx;
	}

	/**
	 * Connects to the reader service. The service announces the connection with the sticky
	 * broadcast SERVICE_CONNECTED.
	 */
	public static ReaderManager InitInstance(Context ctx) {
		ReaderManager rm = new ReaderManager(ctx);
		synchronized(ReaderManager.class) {
			connected = rm;
		}
		ctx.sendStickyBroadcast(new Intent("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED"));
		return rm;
	}

	/**
	 * A barcode is held in front of the reader and the trigger pressed. An active reader reads it at
	 * once and sends it as PASS_DATA_2_APP. Otherwise the barcode stays there until a soft trigger
	 * of the active reader reads it (SOFTTRIGGER_DATA).
	 *
	 * @param codeType the code type name the reader reports, e.g. "Code 128" or "EAN13"
	 * @param data     the data in the barcode
	 */
	public static synchronized void present(String codeType, String data) {
		pending = new String[] { codeType, data };
		if(active) {
			read("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");
		}
	}

	/** Sends the barcode in front of the reader, formatted by the output configuration. */
	private static void read(String action) {
		if(pending == null || connected == null) {
			return;
		}

		StringBuilder s = new StringBuilder(output.szPrefixCode);
		if(output.showCodeType == Enable_State.TRUE) {
			s.append(pending[0]).append(output.useDelim);
		}
		if(output.showCodeLen == Enable_State.TRUE) {
			s.append(pending[1].length()).append(output.useDelim);
		}
		s.append(pending[1]).append(output.szSuffixCode);
		pending = null;

		Intent intent = new Intent(action);
		intent.putExtra("Decoder_Data", s.toString());
		connected.context.sendBroadcast(intent);
	}

	public void SoftScanTrigger() {
		synchronized(ReaderManager.class) {
			if(active) {
				read("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA");
			}
		}
	}

	public BcReaderType GetReaderType() {
		return ENGINE;
	}

	public boolean GetActive() {
		synchronized(ReaderManager.class) {
			return active;
		}
	}

	public ClResult SetActive(boolean on) {
		synchronized(ReaderManager.class) {
			active = on;
		}
		return ClResult.S_OK;
	}

	/** Fills sy with the reader's settings for its symbology (factory defaults if never set). */
	public ClResult Get_Symbology(SymbologyInterface sy) {
		SymbologyType type = sy.GetSymbologyType();
		if(type == null) {
			return ClResult.Err_InvalidParameter;
		}
		synchronized(ReaderManager.class) {
			SymbologyInterface stored = symbologies.get(type);
			copy(stored != null ? stored : fresh(sy), sy);
		}
		return ClResult.S_OK;
	}

	public ClResult Set_Symbology(SymbologyInterface sy) {
		SymbologyType type = sy.GetSymbologyType();
		if(type == null) {
			return ClResult.Err_InvalidParameter;
		}
		synchronized(ReaderManager.class) {
			symbologies.put(type, copy(sy, fresh(sy)));
		}
		return ClResult.S_OK;
	}

	public ClResult Get_ReaderOutputConfiguration(ReaderOutputConfiguration cfg) {
		synchronized(ReaderManager.class) {
			copy(output, cfg);
		}
		return ClResult.S_OK;
	}

	public ClResult Set_ReaderOutputConfiguration(ReaderOutputConfiguration cfg) {
		synchronized(ReaderManager.class) {
			output = copy(cfg, new ReaderOutputConfiguration());
		}
		return ClResult.S_OK;
	}

	public ClResult Get_UserPreferences(UserPreference up) {
		synchronized(ReaderManager.class) {
			copy(preferences, up);
		}
		return ClResult.S_OK;
	}

	public ClResult Set_UserPreferences(UserPreference up) {
		synchronized(ReaderManager.class) {
			preferences = copy(up, new UserPreference());
		}
		return ClResult.S_OK;
	}

	/** Back to factory settings: symbologies, output configuration and preferences. */
	public ClResult ResetReaderToDefault() {
		synchronized(ReaderManager.class) {
			symbologies.clear();
			output = new ReaderOutputConfiguration();
			preferences = new UserPreference();
		}
		return ClResult.S_OK;
	}

	/** Disconnects this handle; decoded data no longer goes to its application. */
	public void Release() {
		synchronized(ReaderManager.class) {
			if(connected == this) {
				connected = null;
			}
		}
	}

	/** A new settings object of the same class, holding the factory defaults. */
	private static <T> T fresh(T like) {
		try {
			@SuppressWarnings("unchecked")
			T t = (T) like.getClass().getDeclaredConstructor().newInstance();
			return t;
		} catch(ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Copies every setting (instance field, inherited ones included) of from into to. */
	private static <T> T copy(Object from, T to) {
		for(Class<?> c = from.getClass(); c != Object.class; c = c.getSuperclass()) {
			for(Field f : c.getDeclaredFields()) {
				if(Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
					continue;
				}
				f.setAccessible(true);
				try {
					f.set(to, f.get(from));
				} catch(IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return to;
	}
}
