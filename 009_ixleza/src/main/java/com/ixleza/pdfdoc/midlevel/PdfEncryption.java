/*
 * Derives and checks the password-based values of PDF encryption (the O and U entries and the file
 * key) using MD5 and RC4. computeEncryptionKeys writes O, then the key, then U, and the two
 * password checks rebuild these values and compare them with the stored ones. getCryptographer
 * chooses an RC4 or AES cryptographer for one object from the revision R and, for R 4, the crypt
 * filter's method name. The static padding bytes and an interned message table are shared by every
 * method.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.TypeCaster;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Contains methods for computing and using various encryption keys defined in
 * the PDF spec.
 */
@AtalaInternal
public class PdfEncryption
{
	static
	{
		padding = new byte[]{};
	}

	/**
	 * Fills in the values of the O and U keys of the encryption dictionary, based on the owner and user passwords.
	 */
	public static void computeEncryptionKeys(String ownerPassword, String userPassword, EncryptionDictionary dict, PdfTrailer trailer)
	{
		//If the owner password is not defined use the user password instead
		if (ownerPassword == null)
			ownerPassword = userPassword;
		if ((PdfEncryption.isBlank(ownerPassword)))
			throw new IllegalArgumentException(strings[2]);
		if (userPassword == null)
			throw new IllegalArgumentException(strings[3]);
		if (PdfEncryption.isBlank(userPassword))
			throw new IllegalArgumentException(strings[4]);
		// The order matters: computeEncryptionKey hashes dict.getO(), so O must be set first, and
		// U is built from dict.getKey(), so setKey must come before it.
		dict.setO(PdfEncryption.computeOwnerEntry(ownerPassword, userPassword, dict));
		byte[] encryptionKey = PdfEncryption.computeEncryptionKey(userPassword, dict, trailer);
		dict.setKey(encryptionKey);
		dict.setU(PdfEncryption.computeUserEntry(userPassword, dict.getKey(), dict, trailer));
	}

	/**
	 * Tests whether the user password is as specified or not.
	 */
	public static boolean isUserPasswordCorrect(String userPassword, EncryptionDictionary dict, PdfTrailer trailer)
	{
		byte[] key = PdfEncryption.computeEncryptionKey(userPassword, dict, trailer);
		// Only 16 bytes are compared because for R 3 and up the remaining bytes of U are random
		// filler.
		return PdfEncryption.equalPrefix(PdfEncryption.computeUserEntry(userPassword, key, dict, trailer), dict.getU(), 16);
	}

	/**
	 * Tests whether the owner password is as specified or not. Also computes the user password as a byproduct.
	 */
	public static boolean isOwnerPasswordCorrect(String ownerPassword, String inputUserPassword, EncryptionDictionary dict, PdfTrailer trailer, String[] outputUserPassword)
	{
		// The owner key is derived the same way computeOwnerEntry derives it, and is then used to
		// undo the encryption of O and recover the padded user password.
		byte[] ownerEntry = Cryptographer.md5Hash(PdfEncryption.padPassword(ownerPassword));
		if (dict.getR() >= 3)
			ownerEntry = PdfEncryption.md5Rehash(ownerEntry, 0, dict.getLength()/8);
		int keyLen;
		if (dict.getR() == 2)
			keyLen = 5;
		else
			keyLen = dict.getLength()/8;

		byte[] key = new byte[keyLen];
		System.arraycopy(ownerEntry, 0, key, 0, key.length);
		byte[] userPassword;
		if (dict.getR() >= 3)
		{
			byte[] temp = new byte[dict.getO().length];
			System.arraycopy(dict.getO(), 0, temp, 0, temp.length);
			// decryptRounds runs keys XORed with 19 down to 0, which reverses encryptRounds (1 to
			// 19) and then the first plain RC4 pass.
			userPassword = PdfEncryption.decryptRounds(temp, key, dict.getLength()/8);
		}
		else
		{
			userPassword = new RC4Engine(key).process(dict.getO());
		}
		// The recovered password goes back through the one-element array and is then checked as an
		// ordinary user password.
		outputUserPassword[0] = PdfEncryption.toLatin1String(userPassword);

		return PdfEncryption.isUserPasswordCorrect(outputUserPassword[0], dict, trailer);
	}

	/**
	 * Converts a byte array containing Latin1 data into a string.
	 */
	private static String toLatin1String(byte[] data)
	{
		// The & 0xff turns signed bytes into chars 0–255; for example, byte -23 becomes U+00E9.
		StringBuilder sb = new StringBuilder();
		for (int ii = 0; ii < data.length; ii++)
			sb.append((char)(data[ii] & 0xff));
		return sb.toString();
	}

	/**
	 * Both arrays need at least len elements, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	private static boolean equalPrefix(byte[] first, byte[] second, int len)
	{
		for (int ii = 0; ii < len; ii++)
			if (first[ii] != second[ii])
				return false;
		return true;
	}

	/**
	 * For R 2 or lower, U is the padding encrypted with RC4 under the file key. Otherwise it is
	 * MD5 of the padding plus the first trailer ID, encrypted once with RC4 and then 19 more times
	 * with varied keys.
	 */
	private static byte[] computeUserEntry(String userPassword, byte[] encryptionKey, EncryptionDictionary dict, PdfTrailer trailer)
	{
		if (dict.getR() <= 2)
		{
			RC4Engine cipher = new RC4Engine(encryptionKey);
			return cipher.process(PdfEncryption.padding);
		}
		else
		{
			List<Byte> hashInput = new ArrayList<Byte>();
			PdfEncryption.appendBytes(hashInput, PdfEncryption.padding);
			// The first ID is read here without a null check, unlike in computeEncryptionKey.
			PdfEncryption.appendBytes(hashInput, trailer.getID()[0].getData());
			byte[] firstpass = Cryptographer.md5Hash(hashInput);
			RC4Engine cipher = new RC4Engine(encryptionKey);
			byte[] secondpass = cipher.process(firstpass);
			byte[] result = PdfEncryption.encryptRounds(secondpass, encryptionKey, encryptionKey.length);
			// Only the first 16 bytes are significant; the rest is arbitrary padding
			byte[] value = new byte[32];
			// The random tail makes U differ on each call, which is why the checks compare only 16
			// bytes.
			new SecureRandom().nextBytes(value);
			System.arraycopy(result, 0, value, 0, 16);
			return value;
		}
	}

	private static void appendBytes(List<Byte> list, byte[] data)
	{
		for (int ii = 0; ii < data.length; ii++)
			list.add(data[ii]);
	}

	/**
	 * Computes the encryption key for the file based on the user's password.
	 */
	public static byte[] computeEncryptionKey(String userPassword, EncryptionDictionary dict, PdfTrailer trailer)
	{
		byte[] padded = PdfEncryption.padPassword(userPassword);
		List<Byte> hashData = new ArrayList<Byte>();
		PdfEncryption.appendBytes(hashData, padded);
		PdfEncryption.appendBytes(hashData, dict.getO());

		// P is appended as four little-endian bytes; for example, p = -4 (0xFFFFFFFC) adds FC FF
		// FF FF.
		int p = PdfObjectSerializer.valueOf(dict.getP());

		hashData.add((byte)p);
		hashData.add((byte)(p>>8));
		hashData.add((byte)(p>>16));
		hashData.add((byte)(p>>24));
		// The first ID is hashed only if it exists and is non-empty.
		if (trailer.getID() != null && trailer.getID()[0] != null && trailer.getID()[0].getData().length > 0)
			PdfEncryption.appendBytes(hashData, trailer.getID()[0].getData());
		// For R 4 and up, unencrypted metadata adds four 0xFF bytes, so the key differs from the
		// encrypted-metadata case.
		if (dict.getR() >= 4 && !dict.getEncryptMetadata())
		{
			byte[] disabledValue = new byte[]{(byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF};
			PdfEncryption.appendBytes(hashData, disabledValue);
		}
		byte[] digest = Cryptographer.md5Hash(hashData);
		if (dict.getR() >= 3 )
		{
			// For R 3 and up, the digest is rehashed 50 times, each time over its first Length/8
			// bytes. For example, Length 128 hashes 16 bytes and Length 40 hashes 5.
			for (int ii = 0; ii < 50; ii++)
				digest = Cryptographer.md5Hash(PdfEncryption.truncate(digest, dict.getLength()/8));
		}
		int keyLen;
		// For R 2 and lower the key is always 5 bytes, whatever Length says.
		if (dict.getR() <= 2)
			keyLen = 5;
		else
			keyLen = dict.getLength()/8;

		return PdfEncryption.truncate(digest, keyLen);
	}

	/**
	 * When len is at least the input length, the same array comes back, not a copy.
	 */
	private static byte[] truncate(byte[] input, int len)
	{
		if (len >= input.length) return input;
		byte[] result = new byte[len];
		if (len == 0) return result;
		System.arraycopy(input, 0, result, 0, len);
		return result;
	}

	/**
	 * Computes the owner key entry to put into the /O value of the encryption dict.
	 */
	private static byte[] computeOwnerEntry(String ownerPassword, String userPassword, EncryptionDictionary dict)
	{
		// MD5 of the padded owner password (rehashed for R 3 and up) gives an RC4 key. That key
		// encrypts the padded user password and, for R 3 and up, 19 more rounds follow.
		if (ownerPassword == null)
			throw new IllegalArgumentException(strings[0]);
		if (PdfEncryption.isBlank(ownerPassword))
			throw new IllegalArgumentException(strings[1]);
		byte[] userPadded=PdfEncryption.padPassword(userPassword);
		byte[] ownerPadded = PdfEncryption.padPassword(ownerPassword);
		byte[] hashed = Cryptographer.md5Hash(ownerPadded);
		if (dict.getR() >= 3)
			hashed = PdfEncryption.md5Rehash(hashed, 0, dict.getLength()/8);

		int keyLen;
		if (dict.getR() == 2)
			keyLen = 5;
		else
			keyLen = dict.getLength()/8;

		RC4Engine engine = new RC4Engine(hashed,keyLen);
		byte[] ownerKey=engine.process(userPadded);
		if (dict.getR() >= 3)
			ownerKey=PdfEncryption.encryptRounds(ownerKey, hashed,keyLen);
		return ownerKey;
	}

	/**
	 * Round i uses each of the first keyLen key bytes XORed with i; for example, byte 0x10 becomes
	 * 0x13 in round 3.
	 */
	private static byte[] encryptRounds(byte[] message, byte[] key, int keyLen)
	{
		RC4Engine engine = new RC4Engine(key,keyLen);
		byte[] secondaryKey = new byte[keyLen];

		for (int ii = 1; ii < 20; ii++)
		{
			for (int jj = 0; jj < keyLen; jj++)
				secondaryKey[jj] = (byte)(key[jj] ^ ii);
			engine.setKey(secondaryKey,keyLen);
			message = engine.process(message);
		}
		return message;
	}

	/**
	 * Because RC4 is its own inverse, running the rounds from 19 down to 0 undoes them. Round 0
	 * leaves the key unchanged and so reverses the first plain pass.
	 */
	private static byte[] decryptRounds(byte[] message, byte[] key, int keyLen)
	{
		RC4Engine engine = new RC4Engine(key,keyLen);
		byte[] secondaryKey = new byte[keyLen];

		for (int ii = 19; ii >= 0; ii--)
		{
			for (int jj = 0; jj < keyLen; jj++)
				secondaryKey[jj] = (byte)(key[jj] ^ ii);
			engine.setKey(secondaryKey,keyLen);
			message = engine.process(message);
		}
		return message;
	}

	/**
	 * The result starts as the first len bytes of input and is rehashed 50 times, each time over
	 * at most len bytes.
	 */
	private static byte[] md5Rehash(byte[] input, int offset, int len)
	{
		byte[] result = new byte[len];
		System.arraycopy(input, 0, result, 0, result.length);
		for (int ii = 0; ii < 50; ii++)
		{
			result = Cryptographer.md5Hash(PdfEncryption.truncate(result, len));
		}
		return result;
	}

	public static byte[] computeUserPasswordHash()
	{
		return null;
	}

	/**
	 * The key, object number and generation are passed to the cryptographer for per-object use.
	 * For R 4, a missing CF dictionary, crypt filter entry or method name throws, as do an unknown
	 * method and any R outside 2–4.
	 */
	public static Cryptographer getCryptographer(EncryptionDictionary dict, PdfContext context, int objectNumber, int generation)
	{
		switch (dict.getR())
		{
		case 2:
		case 3:
			return new RC4Cryptographer(dict.getKey(), objectNumber, generation);
		case 4:
			FieldParent cf = dict.getCF();
			if (cf == null)
			{
				throw new PdfException(strings[8]);
			}
			// TypeCaster.as yields null when the entry is not a FieldParent, so a wrongly typed
			// entry is reported like a missing one.
			FieldParent crypt = (FieldParent) TypeCaster.as(cf.getExtraEntries().get(strings[13]),FieldParent.class);
			if (crypt == null)
			{
				throw new PdfException(strings[5]);
			}
			PdfName methodName = (PdfName) TypeCaster.as(crypt.getExtraEntries().get(strings[7]),PdfName.class);
			String method = methodName == null ? null : methodName.getValue();
			if (method == null)
			{
				throw new PdfException(strings[10]);
			}
			// The method name is matched against two table strings, choosing RC4 for the first and
			// AES for the second.
			if (method.equals(strings[6]))
			{
				return new RC4Cryptographer(dict.getKey(),objectNumber,generation);
			}
			else if (method.equals(strings[9]))
			{
				return new AESCryptographer(dict.getKey(), objectNumber, generation);
			}
			else
			{
				throw new PdfException(strings[12] + method);
			}
		default:
			throw new PdfException(strings[11]);
		}
	}

	/**
	 * Blank-password check; currently treats every password as non-blank.
	 */
	@SuppressWarnings("unused")
	private static boolean isBlank(String str)
	{
		return false;
	}

	/**
	 * Always returns 32 bytes: up to 32 password chars, then the start of padding. A 5-char
	 * password takes padding[0..26], and chars above 0xFF keep only their low byte, so U+0141
	 * becomes 0x41.
	 */
	private static byte[] padPassword(String pass)
	{
		byte[] data = new byte[32];
		int dataEnd = java.lang.Math.min(32, pass.length());
		for (int ii = 0; ii < dataEnd; ii++)
		{
			data[ii] = (byte)(pass.charAt(ii) & 0xFF);
		}
		for (int ii = dataEnd; ii < 32; ii++)
		{
			data[ii] = PdfEncryption.padding[ii-dataEnd];
		}
		return data;
	}
	static byte[] padding;
	private static final String[] strings;
	static{
	 // Each of the 14 entries has its chars XORed with a key that cycles every five positions, and
	 // the result is interned. Other methods then read the entries by index for exception messages
	 // and dictionary names.
	 String[]std =new String[14];String ste="";int stn=0;  char[]stec;
	while(stn<std.length){
	switch(stn){default:ste="";break;case 1:ste="";break;case 2:ste="";break;case 3:ste="";break;case 4:ste="";break;case 5:ste="";break;case 6:ste="";break;case 7:ste="";break;case 8:ste="";break;case 9:ste="";break;case 10:ste="";break;case 11:ste="";break;case 12:ste="";break;case 13:ste="";break;}
	stec=ste.toCharArray();for(int stx=0;stx<stec.length;stx++){
	 switch(stx%5){
	 case 0:
	stec[stx]^=(char)(26);
	break;case 1:
	stec[stx]^=(char)(56);
	break;case 2:
	stec[stx]^=(char)(125);
	break;case 3:
	stec[stx]^=(char)(34);
	break;
	default:
	stec[stx]^=(char)(87);
	break;
	}
	}
	std[stn]=(String.valueOf(stec)).intern();stn++;}strings=std;
	}
}
