/*
 * Stand-in for the phone's AndroidKeyStore (the key store behind the fingerprint sensor, which the
 * JVM does not have): a security provider named "AndroidKeyStore" with a KeyStore and an AES
 * KeyGenerator, as fingerprint/CryptoObjectHelper asks for them. Generated keys are kept in memory
 * under the alias of their KeyGenParameterSpec. Install it with Security.addProvider before the app
 * builds a fingerprint crypto object.
 */
package com.valbevan.stubs.keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AndroidKeyStoreProvider extends Provider {

	public static final String NAME = "AndroidKeyStore";

	/**
	 * Keys live only in this static map, shared by every Store and generator, and last only as
	 * long as the JVM; the phone's key store keeps its keys across restarts.
	 */
	private static final Map<String, SecretKey> keys = new ConcurrentHashMap<String, SecretKey>();

	public AndroidKeyStoreProvider() {
		super(NAME, "1.0", "stand-in for the phone's key store");
		put("KeyStore." + NAME, Store.class.getName());
		put("KeyGenerator.AES", AesGenerator.class.getName());
	}

	public static class Store extends KeyStoreSpi {
		@Override
		public Key engineGetKey(String alias, char[] password) {
			return keys.get(alias);
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			return null;
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			return null;
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			return null;
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
			keys.put(alias, (SecretKey) key);
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
			keys.put(alias, new SecretKeySpec(key, "AES"));
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) {
		}

		@Override
		public void engineDeleteEntry(String alias) {
			keys.remove(alias);
		}

		@Override
		public Enumeration<String> engineAliases() {
			return Collections.enumeration(keys.keySet());
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			return keys.containsKey(alias);
		}

		@Override
		public int engineSize() {
			return keys.size();
		}

		@Override
		public boolean engineIsKeyEntry(String alias) {
			return keys.containsKey(alias);
		}

		@Override
		public boolean engineIsCertificateEntry(String alias) {
			return false;
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			return null;
		}

		@Override
		public void engineStore(OutputStream stream, char[] password) {
		}

		@Override
		public void engineLoad(InputStream stream, char[] password) {
		}
	}

	public static class AesGenerator extends KeyGeneratorSpi {
		private String alias;
		private SecureRandom random = new SecureRandom();

		@Override
		protected void engineInit(SecureRandom random) {
		}

		@Override
		protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
			alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
		}

		@Override
		protected void engineInit(int keysize, SecureRandom random) {
		}

		@Override
		protected SecretKey engineGenerateKey() {
			// The key is always 128 bits, whatever key size the spec asks for. Its raw bytes can
			// be read through getEncoded, unlike keys of the phone's key store, where getEncoded
			// gives null.
			byte[] bytes = new byte[16];
			random.nextBytes(bytes);
			SecretKey key = new SecretKeySpec(bytes, "AES");
			if (alias != null) {
				keys.put(alias, key);
			}
			return key;
		}
	}
}
