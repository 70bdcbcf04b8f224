/*
 * Holds text pulled from a PDF: string values read from a form dictionary into a fixed nine-slot
 * array, and raw stream bytes that are turned into text only when first asked for. load() drives
 * the work: it fills the values through readValues when the form dictionary may be read, then
 * reads the stream, cuts it after its last '>' and keeps the bytes. getText() later collapses line
 * breaks and repeated spaces in those bytes and caches the result.
 */
package org.jpedal.objects;

import org.jpedal.io.PdfSource;
import org.jpedal.objects.raw.PdfDictionary;
import org.jpedal.objects.raw.StreamObject;
import org.jpedal.utils.LogWriter;
import org.jpedal.utils.TextDecoder;

public class DocumentTextHolder {

    /**key used for user messages (if any)*/
    private static final String lookupKey=decode("");

    /**
     * Nine names restored by decode when the class loads; getNames returns this array itself, so a
     * caller that writes into it changes it for every instance.
     */
    private static final String[] names ={ decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};

    /**
     * Dictionary keys read by readValues; the value for ids[i] goes to values[i], so ids must not
     * hold more entries than values.
     */
    public static final int[] ids = {};

    /**
     * Cached result of getText, built once from rawBytes and then returned as is.
     */
    private String text;

    private byte[] rawBytes;

    /**values sorted by id*/
    private final String[] values ={"","","","","","","","",""};

    /**
     * restores a stored text constant
     */
    private static String decode(final String stored) {
        // Each char is XORed with a mask picked by its position modulo 5, so position 7 uses mask
        // 44; the result is interned.
        final char[] chars = stored.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            final int mask;
            switch (pos % 5) {
                case 0:
                    mask = 60;
                    break;
                case 1:
                    mask = 60;
                    break;
                case 2:
                    mask = 44;
                    break;
                case 3:
                    mask = 2;
                    break;
                default:
                    mask = 77;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
        }
        return new String(chars).intern();
    }

    public static String[] getNames(){
        return names;
    }

    public String getText() {

        // With no stream bytes nothing is cached and an empty string is returned.
        if(rawBytes ==null){
            return "";
        }

        /**
         * decode data to text
         */
        if (text == null) {

            // Compaction is done in place, so it works on a copy and leaves rawBytes unchanged.
            final byte[] tmp = rawBytes;

            final int len = tmp.length;

            final byte[] newValue = new byte[len];

            System.arraycopy(tmp, 0, newValue, 0, len);

            byte lastChar = 0;

            int newIndex = 0;

            // newIndex never passes ii, so writing back into the same array is safe. A CR followed
            // by LF becomes one LF ("a\r\nb" gives "a\nb"), and a space or LF after a kept space
            // or LF is dropped ("a  b" gives "a b").
            for (int ii = 0; ii < len; ii++) {

                if (lastChar == 13 && newValue[ii] == 10) {
                    newValue[newIndex - 1] = 10;
                } else if ((lastChar != 10 && lastChar != 32) ||
                        (newValue[ii] != 32 && newValue[ii] != 10)) {

                    newValue[newIndex] = newValue[ii];
                    lastChar = newValue[ii];

                    newIndex++;
                }
            }

            //trim if needed
            if (newIndex != len) {
                final byte[] nval = new byte[newIndex];
                System.arraycopy(newValue, 0, nval, 0, newIndex);
                text = new String(nval);
            } else {
                text = new String(newValue);
            }

        }

        return text;
    }

    public void setRawBytes(final byte[] rawBytes){
        this.rawBytes=rawBytes;
    }

    public String[] getValues() {
        return values;
    }

    public void setValue(int id, String value){
        values[id]=value;
    }

    /**
     * A failed read of the dictionary is only logged; the values are still pulled from whatever
     * the dictionary holds. One key is read as a string and the rest as bytes decoded by
     * TextDecoder, and a missing value becomes "".
     */
    public void readValues(final PdfDictionary dictionary, final org.jpedal.io.ObjectReader currentPdfFile){

        try {
            currentPdfFile.readObject(dictionary);
        } catch (final Exception e) {

            if (LogWriter.isOutput()) {
                LogWriter.writeLog(lookupKey + e.getMessage());
            }
        }

        String value;

        //pull all values
        final int count= ids.length;
        for(int i=0;i<count;i++){

            if(ids[i]==1080325989){
                value=dictionary.getStringValue(ids[i]);

                if(value==null){
                    value="";
                }
            }else{
                final byte[] rawValue =dictionary.getBytesValue(ids[i]);

                if (rawValue ==null) {
                    value = "";
                } else {
                    value = TextDecoder.decode(rawValue, false);
                }
            }
            setValue(i,value);
        }
    }

    /**
     * read form values and stream data
     *
     */
    public final DocumentTextHolder load(PdfDictionary readObj, PdfSource currentPdfFile) {

        org.jpedal.io.PdfData pdfData=currentPdfFile.getData();
        org.jpedal.io.ObjectReader objectReader=new org.jpedal.io.ObjectReader(currentPdfFile.getData());

        final org.jpedal.io.FormSupport formSupport = pdfData.getFormSupport();
        final PdfDictionary formDic = pdfData.getFormDictionary();

        // Values are read only when a form dictionary exists and either there is no form support
        // or both of its flags 101 and 104 are off.
        if (formDic != null && (formSupport == null || !formSupport.isEnabled(101) && !formSupport.isEnabled(104))) {
            readValues(formDic, objectReader);
        }

        if (readObj!=null) {

            //value held in stream rather than as string
            final String streamData = new String(readObj.getRawData());
            final StreamObject xf = new StreamObject(streamData);
            pdfData.readStream(xf);

            rawBytes = xf.getStreamData();

            if(rawBytes!=null){

                //truncate anything after the last '>'
                int ii=rawBytes.length;
                while(ii>0 && rawBytes[ii-1]!='>' ){
                    ii--;
                }

                if(ii>0){
                    final byte[] tmp = new byte[ii];
                    System.arraycopy(rawBytes,0,tmp,0,ii);
                    rawBytes=tmp;
                }
            }
        }

        // Returns this so the call can be chained.
        return this;
    }
}
