// A plain value holder; its constants are declarations only: used only by Configurator, whose strings were emptied in the first commit, so it cannot load.
package ricoh.rxop.rxconf;

/** A device's card reader setting: the reader in use and that reader's setting. */
public class CardReaderSetting {

	public static final String READER_USED_KEY = "";
	public static final String NFC = "";
	public static final String USB = "";
	public static final String NOT_USED = "";

	private String READER_USED;
	private NFCCardReaderSetting nfcSetting;
	private USBCardReaderSetting usbSetting;

	public String getREADER_USED() {
		return READER_USED;
	}

	public void setREADER_USED(String readerUsed) {
		READER_USED = readerUsed;
	}

	public NFCCardReaderSetting getNfcSetting() {
		return nfcSetting;
	}

	public void setNfcSetting(NFCCardReaderSetting nfcSetting) {
		this.nfcSetting = nfcSetting;
	}

	public USBCardReaderSetting getUsbSetting() {
		return usbSetting;
	}

	public void setUsbSetting(USBCardReaderSetting usbSetting) {
		this.usbSetting = usbSetting;
	}
}
