package com.ixleza.pdfdoc.generating.multimedia;

import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.pdfdoc.midlevel.SoundObject;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.ProblemList;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.Validatable;

import java.io.IOException;
import java.io.Serializable;

import javax.imageio.stream.ImageInputStream;

/**
 * This class represents the PDF pre-defined Sound Object used to specify sounds
 * in 'Sound' annotations and actions. A Sound object is a PDF stream
 * object where the stream's dictionary exposes certain Sound-specific
 * properties in addition to the standard properties defined for streams. <p>
 * The Sound object provides some of the properties of the sound as defined in
 * the Wave Sound Format chunk.<p>
 * 
 */
public class Sound implements Serializable, Validatable {

	private static final long serialVersionUID = 1L;

	/**
	 * The number of samples per second taken when recording the sound session.
	 */
	private double samplingRate;

	/**
	 * The number of audio channels is one (1) for mono and two (2) for stereo
	 * streams.
	 */
	private int channels;

	/**
	 * Bits-per-sample is what can be interpreted as the arithmetic precision at
	 * which the signal was sampled.
	 */
	private int bitsPerSample;

	/**
	 * Identifies the encoding format of the sound samples.
	 */
	private SoundEncodingFormat encodingFormat;

	/**
	 * The stream dictionary's stream source representing the raw sound data
	 * (sound samples).
	 */
	private ImageInputStream dataStream;

	/**
	 * Constructs a default instance. <code>encodingFormat</code> set to
	 * {@link SoundEncodingFormat#RAW}.
	 */
	public Sound() {
		setSamplingRate(22050.0D);
		setChannels(1);
		setBitsPerSample(8);
		setEncodingFormat(SoundEncodingFormat.RAW);
		setDataStream(null);
	}

	/**
	 * Gets the sampling rate.
	 * 
	 * @return sampling rate.
	 */
	public final double getSamplingRate() {
		return samplingRate;
	}

	/**
	 * Sets the sampling rate.
	 * 
	 * @param value
	 *            Sampling rate to set.
	 */
	public final void setSamplingRate(double value) {
		samplingRate = value;
	}

	/**
	 * Gets the number of channels.
	 * 
	 * @return number of channels.
	 */
	public final int getChannels() {
		return channels;
	}

	/**
	 * Sets the number of channels.
	 * 
	 * @param value
	 *            The number of channels to set.
	 */
	public final void setChannels(int value) {
		channels = value;
	}

	/**
	 * Gets the bits per sample.
	 * 
	 * @return bits per sample.
	 */
	public final int getBitsPerSample() {
		return bitsPerSample;
	}

	/**
	 * Sets the bits per sample.
	 * 
	 * @param value
	 *            The bits per sample to set.
	 */
	public final void setBitsPerSample(int value) {
		bitsPerSample = value;
	}

	/**
	 * Gets the encoding format.
	 * 
	 * @return encoding format.
	 */
	public final SoundEncodingFormat getEncodingFormat() {
		return encodingFormat;
	}

	/**
	 * Sets the encoding format.
	 * 
	 * @param value
	 *            Encoding format to set.
	 */
	public final void setEncodingFormat(SoundEncodingFormat value) {
		encodingFormat = value;
	}

	/**
	 * Gets the data stream.
	 * 
	 * @return data stream.
	 */
	public final ImageInputStream getDataStream() {
		return dataStream;
	}

	/**
	 * Sets the data stream.
	 * 
	 * @param value
	 *            Data stream to set.
	 */
	public final void setDataStream(ImageInputStream value) {
		dataStream = value;
	}

	/**
	 * Internal factory method that creates a <code>Sound</code> instance
	 * from a <code>SoundObject</code>.
	 */
	@AtalaInternal
	public static Sound fromMLPdfSoundStream(SoundObject stream) {
		Sound sound = new Sound();
		sound.setSamplingRate(stream.getR());
		sound.setChannels(stream.getC());
		sound.setBitsPerSample(stream.getB());
		sound.setEncodingFormat(SoundEncodingFormat
				.fromMLSoundEncodingFormat(stream.getE()));
		sound.setDataStream(stream.buildDecodableStream().toImageInputStream());
		return sound;
	}

	/**
	 * (Internal method) Creates a <code>SoundObject</code> containing this
	 * instance's property data.
	 */
	@AtalaInternal
	public SoundObject toMLPdfSoundStream() {
		SoundObject result = new SoundObject();
		Sound.toMLPdfSoundStream(this, result);
		return result;
	}

	/**
	 * (Internal method) Fills <code>soundObject</code> based on the
	 * <code>sound</code> instance's current property data.
	 */
	@AtalaInternal
	public static void toMLPdfSoundStream(Sound sound, SoundObject soundObject) {
		soundObject.setR(sound.getSamplingRate());
		soundObject.setC(sound.getChannels());
		soundObject.setB(sound.getBitsPerSample());
		soundObject.setE(sound.getEncodingFormat()
				.toMLSoundEncodingFormat());
		soundObject.setStream(sound.getDataStream());
	}

	public RepairContext makeRepairContext(Object argument) {
		return new RepairContext();
	}

	public void validate(ProblemList problems, RepairContext context) {
		if (getSamplingRate() <= 0)
			problems.add(new SoundProblem(this,
					strings[5], strings[3],
					PdfRepairConsequences.serious(strings[4]),
					context, new SamplingRateFix(this)));
		if (getChannels() <= 0)
			problems.add(new SoundProblem(this,
					strings[2], strings[11],
					PdfRepairConsequences.serious(strings[7]),
					context, new ChannelsFix(this)));
		if (getBitsPerSample() <= 0)
			problems.add(new SoundProblem(this,
					strings[6], strings[1],
					PdfRepairConsequences.serious(strings[9]),
					context, new BitsPerSampleFix(this)));
		if (getDataStream() == null || !hasData(getDataStream()))
			problems.add(new SoundProblem(this,
					strings[8], strings[0],
					PdfRepairConsequences.serious(strings[10]),
					context, new DataStreamFix(this)));
	}

	private static boolean hasData(ImageInputStream dataStream) {
		boolean code;
		try {
			code = dataStream.length() > 0;
		}
		catch (IOException e) {
			code = false;
		}
		return code;
	}

	/*
	 * Helper method to convert a WAV sound reader to a corresponding PDF sound.
	 * Returns null when the WAV format is not supported or has no data.
	 */
	public static Sound fromWavReader(WavReader wavReader) {

		ImageInputStream wavStream;
		
		if (wavReader.getCompression() != WavCompression.PCM &&
				wavReader.getCompression() != WavCompression.MULAW &&
				wavReader.getCompression() != WavCompression.ALAW)
			return null;
		
		if (wavReader.getChannels() != 1 && wavReader.getChannels() != 2)
			return null;
				
		if (wavReader.getBitsPerSample() != 8 && wavReader.getBitsPerSample() != 16)
			return null;
		
		if (wavReader.getSamplingRate() != 8000 && wavReader.getSamplingRate() != 11025 &&
				wavReader.getSamplingRate() != 22050)
			return null;
		
		wavStream = wavReader.getDataStream();
			
		if (wavStream != null) {
			Sound result = new Sound();
			result.setDataStream(wavStream);
			result.setBitsPerSample(wavReader.getBitsPerSample());
			result.setChannels(wavReader.getChannels());
			result.setEncodingFormat(toEncodingFormat(wavReader.getCompression()));
			result.setSamplingRate(wavReader.getSamplingRate());
			return result;
		}
		
		return null;
	}

	private static SoundEncodingFormat toEncodingFormat(
			WavCompression compression) {
		switch (compression) {
			case PCM:
				return SoundEncodingFormat.RAW;
			case MULAW:
				return SoundEncodingFormat.MULAW;
			case ALAW:
				return SoundEncodingFormat.ALAW;
		}
		throw new IllegalArgumentException(strings[12]);
	}
	
	private static final String[] strings;

	// Decodes the message strings; each character is XORed with a five-value key.
	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "" };
		String[] sarr = new String[encoded.length];
		for (int offset = 0; offset < encoded.length; offset++) {
			char[] cArray = encoded[offset].toCharArray();
			int n = 0;
			while (n < cArray.length) {
				int key;
				switch (n % 5) {
					case 0 : {
						key = 95;
						break;
					}
					case 1 : {
						key = 71;
						break;
					}
					case 2 : {
						key = 92;
						break;
					}
					case 3 : {
						key = 40;
						break;
					}
					default : {
						key = 101;
					}
				}
				cArray[n] = (char) (cArray[n] ^ key);
				n++;
			}
			sarr[offset] = new String(cArray).intern();
		}
		strings = sarr;
	}
}
