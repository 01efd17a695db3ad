package jalrarix.sdk4.libkeymanagerbinder;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import jalrarix.sdk4.keymanager.IKeyManagerService;
import jalrarix.sdk4.keymanager.cert.CertificateInfo;

/**
 * 
 * 设置packageName --- setPackageName
 * 密钥注入 --- updateKeyEx updateKeyWithAlgorithm
 * PMK --- pinpadUpdateMasterKey  UpdateWorkingKey
 * 密钥 --- checkKeyExist erasePED updateDeviceKey
 * KTK --- InjectKTK
 * IKSN、KSN --- InjectIKSN、GetKSN、IncreaseKSN
 * IPEK --- InjectIPEKByKEK
 * RSA --- ImportRSAPubKey EraseAsymKey performRSAOperation
 * FNXURN --- writeFNXURN readFNXURN deleteFNXURN
 * keysName --- getKeysName
 * KBPK --- injectKeyBlock
 */
public class Key extends BaseBinder {

	private static final String TAG = "Key Jar";
	/**
	 * Set once, in the constructor, from the service log switch. OpenSDKLog and CloseSDKLog change
	 * the service switch but not this field, so an existing instance keeps its logging on or off
	 * as the constructor left it.
	 */
	private boolean debug_flag = true;
	private Context context;
	private String pkgName = "";

	/**
	 * Binds to the key manager service and then sends the host package name to it. Every other
	 * method dereferences mService, so the binder lookup and asInterface must stay first. A
	 * RemoteException from either call below is only printed. The object is still built, and if
	 * the log status could not be read, debug_flag keeps its initial true. When the service cannot
	 * be bound, mService is null and the constructor throws a NullPointerException.
	 */
	public Key(Context context) {
		this.context = context;
		getInstance(context);
		mService = IKeyManagerService.Stub.asInterface(queryBinder(BINDER_NONE));

		// When the constructor runs outside an incoming binder transaction, Binder.getCallingUid
		// returns this process's own uid, so this resolves to the host app's package name.
		// getNameForUid can return null, and whatever it returns is sent to the service as is.
		pkgName = context.getPackageManager().getNameForUid(
				Binder.getCallingUid());
		try {
			// SDKLogStatus(0) only reads the switch; 1 and 2 turn it on and off, as in OpenSDKLog
			// and CloseSDKLog. Only a reply of exactly 1 enables local logging. Any other value,
			// including a negative error code, turns it off.
			if (mService.SDKLogStatus(0) == 1) {
				debug_flag = true;
			} else {
				debug_flag = false;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		try {
			// Runs after the log query, so MLog already follows the service switch. A later
			// setPackageName call sends a different name over the same binder.
			this.setPackageName(pkgName);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes to logcat under TAG only while debug_flag is true. Many methods below never call
	 * this, so a missing log line does not mean a call was not made.
	 */
	private void MLog(String msg) {
		if (debug_flag) {
			Log.i(TAG, msg);
		}
	}

	/**
	 * 设置包名 确定获取到的服务是哪个应用程序的
	 * 
	 * @param packageName
	 * @throws RemoteException
	 *             系统错误
	 */
	public void setPackageName(String packageName) throws RemoteException {
		// The constructor already calls this with the host's own name. Call it again only to send
		// a different name.
		mService.setPackageName(packageName);
	}

	/**
	 * 密文下密钥更新
	 * 
	 * @param KeyType
	 *            证书格式（）
	 * @param EncryptKeyType
	 *            解密密钥种类（EncryptKeyType）
	 * @param CertData
	 *            证书内容
	 * @param key
	 *            加密密钥内容
	 * @param isCheck
	 *            是否校验
	 * @param checkvallen
	 *            校验数据长度
	 * @param checkval
	 *            校验数据
	 * @param packageName
	 *            应用包名
	 * @param specifyId
	 *            密钥槽位 0为把密钥下载到app对应的槽位 1-400 为用户指定槽位
	 * @return
	 * @throws RemoteException
	 */
	public int updateKeyEx(int KeyType, int EncryptKeyType, byte[] CertData,
			byte[] key, boolean isCheck, int checkvallen, byte[] checkval,
			String packageName, int specifyId) throws RemoteException {
		MLog("------ updateKeyEx ------");
		return mService.updateKeyEx(KeyType, EncryptKeyType, CertData, key,
				isCheck, checkvallen, checkval, packageName, specifyId);
	}

	/**
	 * 密钥注入 - 采用密文方式 新增返回能减少数据的使用
	 * 
	 * @param KeyType
	 *            证书格式（）
	 * @param EncryptKeyType
	 *            解密密钥种类（EncryptKeyType）
	 * @param CertData
	 *            证书内容
	 * @param key
	 *            加密密钥内容
	 * @param isCheck
	 *            是否校验
	 * @param checkvallen
	 *            校验数据长度
	 * @param checkval
	 *            校验数据
	 * @param packageName
	 *            应用包名
	 * @param specifyId
	 *            密钥槽位 0为把密钥下载到app对应的槽位 1-400 为用户指定槽位
	 * @return
	 * @throws RemoteException
	 */
	public int UpdateKeyEx_br(int KeyType, int EncryptKeyType,
			byte[] CertData, byte[] key, boolean isCheck, int checkvallen,
			byte[] checkval, String packageName, int specifyId)
			throws RemoteException {
		MLog("------ UpdateKeyEx_br ------");

		// The service method takes the same values in a different order: packageName comes second,
		// and isCheck comes after checkval. Keep this mapping by name whenever either signature is
		// edited. A shifted argument of the same type would still compile.
		return mService.UpdateKeyEx_br(KeyType, packageName, EncryptKeyType,
				CertData, key, checkvallen, checkval, isCheck, specifyId);
	}

	/**
	 * 密文注入密钥，添加支持密钥算法参数
	 * 
	 * @param KeyType
	 *            密钥类型
	 * @param Algorithm
	 *            密钥算法
	 * @param EncryptKeyType
	 *            解密密钥类型
	 * @param CertData
	 *            证书内容
	 * @param key
	 *            密钥密文
	 * @param isCheck
	 *            是否校验
	 * @param checkvallenWithVerifyMode
	 * @param checkval
	 *            校验数据
	 * @param packageName
	 * @return
	 * @throws RemoteException
	 */
	public int updateKeyWithAlgorithm(int KeyType, int Algorithm,
			int EncryptKeyType, byte[] CertData, byte[] key, boolean isCheck,
			int checkvallenWithVerifyMode, byte[] checkval, String packageName,
			int specifyId) throws RemoteException {
		MLog("------ updateKeyWithAlgorithm ------");
		return mService.updateKeyWithAlgorithm(KeyType, Algorithm,
				EncryptKeyType, CertData, key, isCheck, checkvallenWithVerifyMode,
				checkval, packageName, specifyId);
	}

	/**
	 * 密钥注入 - 采用密文方式,新增返回能减少数据的使用
	 * 
	 * @param KeyType
	 *            密钥类型
	 * @param Algorithm
	 *            密钥算法（建议固定0）
	 * @param EncryptKeyType
	 *            解密密钥类型
	 * @param CertData
	 *            证书内容
	 * @param key
	 *            密钥密文
	 * @param isCheck
	 *            是否校验
	 * @param checkvallen
	 * @param checkval
	 *            校验数据
	 * @param packageName
	 *            密钥拥有者包名
	 * @param specifyId
	 *            密钥拥有者编号 特殊用户如必须要自 定义密钥id的，可以自主传递ID，一般无用
	 * @return
	 * @throws RemoteException
	 */
	public int updateKeyWithAlgorithm_br(int KeyType, int Algorithm,
			int EncryptKeyType, byte[] CertData, byte[] key, boolean isCheck,
			int checkvallen, byte[] checkval, String packageName, int specifyId)
			throws RemoteException {
		MLog("------ updateKeyWithAlgorithm_br ------");
		// Only PEK (8), DEK (9) and DDEK (0x19 = 25) get through. Any other type returns -98 from
		// here without reaching the service. Past this check, the call is the same remote call as
		// updateKeyWithAlgorithm, so the type filter is the only difference.
		if (KeyType != KEY_REQUEST_PEK && KeyType != KEY_REQUEST_DEK
				&& KeyType != KEY_REQUEST_DDEK) {
			return -98;
		}
		return mService.updateKeyWithAlgorithm(KeyType, Algorithm,
				EncryptKeyType, CertData, key, isCheck, checkvallen, checkval,
				packageName, specifyId);
	}

	public int erasePED() throws RemoteException {
		MLog("------ erasePED ------");
		return mService.erasePED();
	}

	/**
	 * 判断key是否存在
	 * 
	 * @param packageName
	 * @param keytype
	 * @return
	 * @throws RemoteException
	 */
	public int checkKeyExist(String packageName, int keytype)
			throws RemoteException {
		MLog("------ checkKeyExist ------");
		return mService.checkKeyExist(packageName, keytype);
	}

	// -----------MKSK------------------
	/**
	 * 注入主密钥V3
	 * 
	 * @param keyIndex
	 *            主密钥序号 1 字节
	 * @param masterKeyData
	 *            主密钥数据，加密+IV+16个字节的KCV
	 * @return
	 * @throws RemoteException
	 */
	public int pinpadUpdateMasterKey(int keyIndex, String masterKeyData)
			throws RemoteException {
		MLog("------ pinpadUpdateMasterKey ------");
		return mService.pinpadUpdateMasterKey(keyIndex, masterKeyData);
	}

	/**
	 * 注入session密钥 V3
	 * 
	 * @param MKIndex
	 *            使用的主密钥序号
	 * @param TDKIndex
	 *            TDK 或者密文DEK 序号，如果不使用，则密钥长度为0
	 * @param TDKLen
	 *            密钥长度
	 * @param TDKData
	 *            密钥数据
	 * @param TDKChv
	 *            密钥校验值
	 * @param MAKIndex
	 *            MAK 或者mac计算使用的密钥序号，如果不使用，则密钥长度为0
	 * @param MAKLen
	 *            密钥长度
	 * @param MAKData
	 *            密钥数据
	 * @param MAKChv
	 *            密钥校验值
	 * @param PIKIndex
	 *            pik 密钥序号，如果不使用，则密钥长度为0
	 * @param PIKLen
	 *            密钥长度
	 * @param PIKData
	 *            密钥数据
	 * @param PIKChv
	 *            密钥校验值
	 * @return
	 * @throws RemoteException
	 */
	public int UpdateWorkingKey(int MKIndex, int TDKIndex, int TDKLen,
			byte[] TDKData, byte[] TDKChv, int MAKIndex, int MAKLen,
			byte[] MAKData, byte[] MAKChv, int PIKIndex, int PIKLen,
			byte[] PIKData, byte[] PIKChv) throws RemoteException {
		MLog("------ UpdateWorkingKey ------");
		return mService.UpdateWorkingKey(MKIndex, TDKIndex, TDKLen, TDKData,
				TDKChv, MAKIndex, MAKLen, MAKData, MAKChv, PIKIndex, PIKLen,
				PIKData, PIKChv);
	}

	// -----------KTK------------------
	public static final byte PIN_CMD_PREPARE = 1;

	/**
	 * Prepare codes fall in three ranges: 1 and 2 for online and offline, 0x11 and 0x12 (17, 18)
	 * for the A and B passwords, and 0x21 and 0x22 (33, 34) for their New forms.
	 */
	public static final byte PIN_PREPARE_ONLINE = 1;
	public static final byte PIN_PREPARE_OFFLINE = 2;
	public static final byte PIN_PREPARE_APassword = 0x11;
	public static final byte PIN_PREPARE_BPAssword = 0x12;
	public static final byte PIN_PREPARE_APAsswordNew = 0x21;
	public static final byte PIN_PREPARE_BPAsswordNew = 0x22;
	public static final byte PIN_CMD_UPDATE = 2;
	public static final byte PIN_CMD_QUIT = 3;
	/**
	 * PIN_QUIT_SUCCESS and PIN_QUIT_NOUPLOAD are both 0, so a raw 0 does not show which group of
	 * constants it came from.
	 */
	public static final byte PIN_QUIT_SUCCESS = 0;
	/**
	 * These are signed bytes. -10 equals 0xF6 only as an unsigned byte (256 - 10 = 246), and
	 * likewise -11 is 0xF5, -5 is 0xFB, -4 is 0xFC and -14 is 0xF2. Compare a result with these
	 * constants, not with 0xF6: as an int, 0xF6 is 246 and never equals a byte holding -10.
	 */
	public static final byte PIN_QUIT_ERROR = -10;// 0xf6
	public static final byte PIN_QUIT_BYPASS = -11;// 0xf5
	public static final byte PIN_QUIT_TIMEOUT = -5;// 0xfb, 超时退出
	public static final byte PIN_QUIT_CANCEL = -4;// 0xFC @取消退出
	public static final byte PIN_QUIT_ERRORPAN = -14;// 0xF2 @银行卡号错误

	public static final byte PIN_QUIT_NOUPLOAD = 0;// dukpt pin上送方式 0：不上送
													// ksn 1：上送ksn 2：上送pinblock
													// ksn
													// 在线模式：0x1或0x2,离线模式：0x2
	public static final byte PIN_QUIT_PAINUPLOAD = 1;
	public static final byte PIN_QUIT_PINBLOCKUPLOAD = 2;

	public static final byte PMK_UPADATE_KEYTYPE = 1;
	public static final byte PMK_UPDATE_KEYINDEX = 1;
	/**
	 * The length is 16 bytes, that is 128 bits.
	 */
	public static final byte PMK_UPDATE_KEYLEN = 16;

	/**
	 * Of these type codes, updateKeyWithAlgorithm_br accepts only PEK, DEK and DDEK. DDEK and DMAK
	 * sit 0x10 above DEK and MAK: 9 + 16 = 0x19 = 25, and 10 + 16 = 0x1a = 26.
	 */
	public static final byte KEY_REQUEST_TLK = 1;
	public static final byte KEY_REQUEST_TMK = 3;
	public static final byte KEY_REQUEST_IPEK = 4;
	public static final byte KEY_REQUEST_KBPK = 5;
	public static final byte KEY_REQUEST_PEK = 8;
	public static final byte KEY_REQUEST_DEK = 9;
	public static final byte KEY_REQUEST_DDEK = 0x19;
	public static final byte KEY_REQUEST_MAK = 10;
	public static final byte KEY_REQUEST_DMAK = 0x1a;

	/**
	 * These reuse the codes of KEY_REQUEST_TLK (1) and KEY_REQUEST_TMK (3), with 0 for no
	 * protecting key.
	 */
	public static final byte KEY_PROTECT_ZERO = 0;// 清文DMAK DEK
	public static final byte KEY_PROTECT_TLK = 1;// TLK加密 DMAK DEK
	public static final byte KEY_PROTECT_TMK = 3;// TMK加密 DEMAK DEK

	// doCipher 的 msgType
	public static final int MSG_TYPE_SERVER = 1;
	public static final int MSG_TYPE_FINANCIAL = 2;

	// doCipher 的 opmode
	public static final int ENCRYPT_MODE = 1;
	public static final int DECRYPT_MODE = 2;

	/**
	 * 注入 ktk,kek,pek ... 密钥到产品。 密钥类型如下：
	 * 0：ZEROKEY
	 * 1：TLK（sRootKey_key_const_arry）
	 * 3：TMK（session key）
	 * 5：KBPK(与RKMS通信的mac密钥)
	 * 7：ADI
	 * 
	 * 要求：
	 * 中间传输过程需加密，且输入数据中无明文，
	 * 操作系统不可猜测出有关信息
	 * 
	 * @param AlgorithmType
	 *            算法类型 0: TDES; 1:SM4
	 * @param KeyType
	 *            密钥类型 0: Zero Key 1: TLK (sRootKey_key_const_array) 3: sessionKey
	 * @param KeyIndex
	 *            密钥索引 0-3 一共4组
	 * @param ProtectKeyType
	 *            解密key的类型ZEROKEY, TLK or TMK
	 * @param ProtectKeyIndex
	 *            解密key的索引0-15
	 * @param KeyLength
	 *            密钥长度 8/16
	 * @param KeyData
	 *            密钥
	 * @param InputChecksumLength
	 *            输入的校验值长度
	 * @param InputChecksum
	 *            校验值
	 * @param OutputChecksumLength
	 *            输出的校验值长度
	 * @param KTKLength
	 *            KTK 长度
	 * @param KTKData
	 *            KTK 数据
	 * @param KTKChecksumLength
	 *            KTK 校验值长度
	 * @param KTKChecksum
	 *            KTK 校验值
	 * @param OutputChecksum
	 *            输出校验值
	 * @param packageName
	 *            密钥拥有者
	 * @throws RemoteException
	 */
	public int InjectKTK(int AlgorithmType, int KeyType, int KeyIndex,
			int ProtectKeyType, int ProtectKeyIndex, int KeyLength,
			byte[] KeyData, int InputChecksumLength, byte[] InputChecksum,
			int OutputChecksumLength, int KTKLength, byte[] KTKData,
			int KTKChecksumLength, byte[] KTKChecksum, byte[] OutputChecksum,
			String packageName) throws RemoteException {
		MLog("------ InjectKTK ------");

		return mService.InjectKTK(AlgorithmType, KeyType, KeyIndex,
				ProtectKeyType, ProtectKeyIndex, KeyLength, KeyData,
				InputChecksumLength, InputChecksum, OutputChecksumLength,
				KTKLength, KTKData, KTKChecksumLength, KTKChecksum,
				OutputChecksum, packageName);
	}

	/**
	 * 密钥注入 打包方式，建议使用
	 * 
	 * @param parameters
	 *            密钥注入设置参数
	 * @return 错误码
	 * @throws RemoteException
	 */
	public int InjectKTK(InjectKTKParameters parameters)
			throws RemoteException {
		MLog("------ InjectKTK InjectKTKParameters ------");
		// Only the holder itself is checked. A null array or null PackageName inside it goes to
		// the service unchanged. The -1 is produced here, so a -1 result can come back without any
		// remote call.
		if (parameters == null) {
			MLog("parameters is null");
			return -1;
		}

		// The holder's OutputChecksumLength and OutputChecksum fill the service's parameters
		// of the same names. The field order must match the sixteen-argument InjectKTK above.
		return mService.InjectKTK(parameters.AlgorithmType,
				parameters.KeyType, parameters.KeyIndex,
				parameters.ProtectKeyType, parameters.ProtectKeyIndex,
				parameters.KeyLength, parameters.KeyData,
				parameters.InputChecksumLength, parameters.InputChecksum,
				parameters.OutputChecksumLength, parameters.KTKLength,
				parameters.KTKData, parameters.KTKChecksumLength,
				parameters.KTKChecksum, parameters.OutputChecksum,
				parameters.PackageName);
	}

	// -----------IKSN------------------

	/**
	 * 注入IKSN
	 * 
	 * @param packageName
	 *            密钥拥有者
	 * @param IKSNLength
	 *            IKSN 长度
	 * @param IKSNData
	 *            IKSN 密文
	 * @return
	 * @throws RemoteException
	 */
	public int InjectIKSN(String packageName, int IKSNLength, byte[] IKSNData)
			throws RemoteException {
		MLog("------ InjectIKSN ------");
		return mService.InjectIKSN(packageName, IKSNLength, IKSNData);

	}

	/**
	 * 获取KSN
	 * 
	 * @param packageName
	 *            密钥拥有者
	 * @param KSNData
	 *            KSN 密文
	 * @param KSNLen
	 *            KSN 长度
	 * @return
	 * @throws RemoteException
	 */
	public int GetKSN(String packageName, byte[] KSNData, int[] KSNLen)
			throws RemoteException {
		// KSNData and KSNLen are holders the caller allocates. The length is an int[] because a
		// plain int argument could not carry a value back, while the return value carries the
		// status.
		MLog("------ GetKSN ------");
		return mService.GetKSN(packageName, KSNData, KSNLen);

	}

	/**
	 * 递增KSN
	 * 
	 * @param packageName
	 *            密钥拥有者
	 * @return
	 * @throws RemoteException
	 */
	public int IncreaseKSN(String packageName) throws RemoteException {
		MLog("------ IncreaseKSN ------");
		return mService.IncreaseKSN(packageName);

	}

	/**
	 * 更新密钥
	 * 
	 * @return
	 * @throws RemoteException
	 */
	public int updateDeviceKey() throws RemoteException {
		MLog("------ updateDeviceKey ------");
		// Calls the service's updateDeviceKeyEx; the public name drops the Ex.
		return mService.updateDeviceKeyEx();

	}

	/**
	 * 密钥注入 - 采用密文方式 传递另外一个包
	 * 
	 * @param KeyType
	 *            证书格式（）
	 * @param EncryptKeyType
	 *            解密密钥种类（EncryptKeyType）
	 * @param CertData
	 *            证书内容
	 * @param key
	 *            加密密钥内容
	 * @param isCheck
	 *            是否校验
	 * @param checkvallen
	 *            校验数据长度
	 * @param checkval
	 *            校验数据
	 * @param packageName
	 *            应用包名
	 * @param otherPackageName
	 *            应用包名
	 * @param specifyId
	 *            密钥槽位 0为把密钥下载到app对应的槽位 1-400 为用户指定槽位
	 * @return
	 * @throws RemoteException
	 */
	public int updateKeyEx(int KeyType, int EncryptKeyType, byte[] CertData,
			byte[] key, boolean isCheck, int checkvallen, byte[] checkval,
			String packageName, String otherPackageName, int specifyId)
			throws RemoteException {
		// The extra String otherPackageName makes Java pick this overload over the nine-argument
		// updateKeyEx. This overload calls updateKeyEx_ByOtherKeyName on the service instead of
		// updateKeyEx.
		MLog("------ updateKeyEx ------");
		return mService.updateKeyEx_ByOtherKeyName(KeyType, EncryptKeyType,
					CertData, key, isCheck, checkvallen, checkval, packageName,
				otherPackageName, specifyId);
	}

	/**
	 * 密文注入密钥，添加支持密钥算法参数 传递另外一个包
	 * 
	 * @param KeyType
	 *            密钥类型
	 * @param Algorithm
	 *            密钥算法
	 * @param EncryptKeyType
	 *            解密密钥类型
	 * @param CertData
	 *            证书内容
	 * @param key
	 *            密钥密文
	 * @param isCheck
	 *            是否校验
	 * @param checkvalLen
	 * @param checkval
	 *            校验数据
	 * @param packageName
	 * @param otherPackageName
	 *            应用包名
	 * @param specifyId
	 *            密钥槽位 0为把密钥下载到app对应的槽位 1-400 为用户指定槽位
	 * @return
	 * @throws RemoteException
	 */
	public int updateKeyWithAlgorithm(int KeyType, int Algorithm,
			int EncryptKeyType, byte[] CertData, byte[] key, boolean isCheck,
			int checkvalLen, byte[] checkval, String packageName,
			String otherPackageName, int specifyId) throws RemoteException {
		// The extra String otherPackageName selects this overload. It calls
		// updateKeyWithAlgorithm_ByOtherKeyName, not the plain updateKeyWithAlgorithm used by the
		// ten-argument form and by updateKeyWithAlgorithm_br.
		MLog("------ updateKeyWithAlgorithm ------");
		return mService
				.updateKeyWithAlgorithm_ByOtherKeyName(KeyType, Algorithm,
						EncryptKeyType, CertData, key, isCheck,
						checkvalLen, checkval, packageName, otherPackageName,
						specifyId);
	}

	/**
	 * 获取密钥的KCV
	 * 
	 * @param packageName
	 * @param keyType
	 * @param specifyId
	 * @return 0 成功 KCV有效通过outData 返回
	 * @throws RemoteException
	 */
	public int getKeyKCV(String packageName, int keyType, int specifyId,
			byte[] outData, int[] outDataLen) throws RemoteException {
		MLog("------ getKeyKCV ------");

		// The service method is named Get_keyKCV. outData holds the KCV only when the result is 0.
		// outDataLen is an int[] because a plain int argument cannot carry a value back to the
		// caller.
		return mService.Get_keyKCV(packageName, keyType, specifyId,
				outData, outDataLen);
	}

	/**
	 * 生成RSA密钥对
	 * 
	 * @param indexProcessMode
	 *            索引处理方式
	 * 			 0-由接口服务方分配秘钥索引
	 * 			1-由接口调用方指定秘钥索引
	 * @param keyIndex
	 *            密钥对索引0-19， 索引范围 [0-11]为明文密钥对索引
	 * 			 [12-15]为密文密钥对索引
	 * 			[16-19]为国密密钥对索引
	 * @param keyLen
	 *            密钥长度，支持：1024、2048
	 * @param outData
	 *            生成密钥计算时打印立即数和个数
	 * @param outDataLen
	 *            立即数个数
	 * @return 错误码
	 * @throws RemoteException
	 */
	public int generateRSAKeyTest(int indexProcessMode, int keyIndex,
			int keyLen, byte[] outData, int[] outDataLen)
			throws RemoteException {
		MLog("------ generateRSAKeyTest ------");
		// keyLen is a bit length, not a byte count. A 1024-bit modulus is 128 bytes, and a
		// 2048-bit one is 256 bytes.
		return mService.generateRSAKeyTest(indexProcessMode, keyIndex,
				keyLen, outData, outDataLen);

	}

	public int performRSAOperationTest(int keyType, int arithmeticType,
			int fillMode, int inDataLen, byte[] inData, byte[] outData,
			int[] outDataLen) throws RemoteException {
		MLog("------ performRSAOperationTest ------");
		return mService.performRSAOperationTest(keyType, arithmeticType,
				fillMode, inDataLen, inData, outData, outDataLen);
	}

	public int InjectIPEKByKEK(int AlgorithmType, int IPEKLength,
			byte[] IPEKData, int InputChecksumLength, byte[] InputChecksum,
			String packageName) throws RemoteException {
		MLog("------ InjectIPEKByKEK ------");
		return mService.InjectIPEKByKEK(AlgorithmType, IPEKLength, IPEKData,
				InputChecksumLength, InputChecksum, packageName);
	}

	/**
	 * 打开SDK日志功能
	 * 
	 * @return SDK_OK 1
	 * @throws RemoteException
	 */
	public int OpenSDKLog() throws RemoteException {
		// Same SDKLogStatus call as in the constructor, but with 1 instead of 0. This instance's
		// debug_flag is not updated, so its MLog output stays as it was.
		return mService.SDKLogStatus(1);
	}

	/**
	 * 关闭SDK日志功能
	 * 
	 * @return SDK_OK 1
	 * @throws RemoteException
	 */
	public int CloseSDKLog() throws RemoteException {
		// Uses SDKLogStatus(2). As with OpenSDKLog, debug_flag of this instance keeps the value
		// read in the constructor.
		return mService.SDKLogStatus(2);
	}

	/**
	 * 获取SDBK日志功能开关
	 * 
	 * @return 开关状态1 开 0关
	 * @throws RemoteException
	 */
	public int GetSDKLogStatus() throws RemoteException {
		return mService.SDKLogStatus(0);
	}

	/**
	 * 输入RSA公钥
	 * 
	 * @param indexProcessMode
	 *            索引处理方式 0-由密码设备分配密钥索引
	 * 			1-由接口调用方指定密钥索引
	 * @param keyIndex
	 *            密钥对索引0-19， 索引范围 [0-11]为明文密钥对索引
	 * 			 [12-15]为密文密钥对索引 [16-19]为国密密钥对索引
	 * @param keyLen
	 *            密钥长度，支持：1024、2048
	 * @param KeyModulus
	 *            公钥模
	 * @param KeyPubExp
	 *            公钥指数
	 * @param outKeyIndex
	 *            密钥对索引
	 * @return 错误码
	 * @throws RemoteException
	 */
	public int ImportRSAPubKey(int indexProcessMode, int keyIndex, int keyLen,
			byte[] KeyModulus, int KeyPubExp, byte[] outKeyIndex)
			throws RemoteException {
		// From here down, only deleteKeyByPackageName writes an MLog line. The other calls pass
		// straight to the service with no local log.
		return mService.ImportRSAPubKey(indexProcessMode, keyIndex, keyLen,
				KeyModulus, KeyPubExp, outKeyIndex);
	}

	/**
	 * 擦除非对称密钥
	 * 
	 * @param KeyType
	 *            密钥对类型
	 * @return
	 * @throws RemoteException
	 */
	public int EraseAsymKey(int KeyType) throws RemoteException {
		return mService.EraseAsymKey(KeyType);
	}

	/**
	 * RSA加解密操作
	 * 
	 * @param keyType
	 *            密钥类型 0-密钥对索引
	 * 			1-公钥索引
	 * @param keyIndex
	 *            密钥对索引0-7（ 索引范围[0-3]为明文密钥对索引
	 * 			 [4-7]为密文密钥对索引）；公钥索引0-13， （ 索引范围[0-7]为明文公钥索引
	 * 			[8-13]为密文公钥索引）
	 * @param arithmeticType
	 *            算法类型 0-算法 0
	 * 			1-算法 1
	 * 			2-算法 2
	 * @param fillMode
	 *            填充模式 0-无填充
	 * 			1-PKCS#1
	 * 			2-ANSI X9.31
	 * 			3-PKCS#1
	 * @param inDataLen
	 *            待运算数据长度
	 * @param inData
	 *            待运算数据
	 * @param outData
	 *            运算结果
	 * @param outDataLen
	 *            运算结果长度
	 * @return 错误码
	 * @throws RemoteException
	 */
	public int performRSAOperation(int keyType, int keyIndex,
			int arithmeticType, int fillMode, int inDataLen, byte[] inData,
			byte[] outData, int[] outDataLen) throws RemoteException {
		return mService.performRSAOperation(keyType, keyIndex,
				arithmeticType, fillMode, inDataLen, inData, outData,
				outDataLen);
	}

	public int getKeysName(int type, String[] outKeyName)
			throws RemoteException {
		// outKeyName is a caller-supplied array, used because a single String argument could not
		// carry names back. The int result is the status.
		return mService.getKeysName(type, outKeyName);
	}

	public int injectKeyBlock(String packageName, int KeyBlockLength,
			byte[] KeyBlockData) throws RemoteException {
		return mService.injectKeyBlock(packageName, KeyBlockLength,
				KeyBlockData);
	}

	public int writeFNXURN(String data) throws RemoteException {
		return mService.writeFNXURN(data);
	}

	public String readFNXURN() throws RemoteException {
		return mService.readFNXURN();
	}

	public int deleteFNXURN() throws RemoteException {
		return mService.deleteFNXURN();
	}

	/**
	 * 删除key
	 * 
	 * @param packageName
	 * @param keytype
	 * @return
	 * @throws RemoteException
	 */
	public int deleteKeyByPackageName(String packageName, int keytype)
			throws RemoteException {
		MLog("------ deleteKeyByPackageName ------");
		return mService.deleteKeyByPackageName(packageName, keytype);
	}

	/**
	 * 生成设备的密钥和csr请求
	 * 
	 * @param serialNumber
	 *            : 设备的序列号
	 * @return 获取设备csr输出，返回 数据格式为： "RsaPubKey|DeviceCSR"，|左边为RSA公钥，|右边为设备的csr
	 * @throws RemoteException
	 */
	public String getDeviceCSR(String serialNumber) throws RemoteException {
		// The result is a single string, "RsaPubKey|DeviceCSR". To split it with String.split,
		// pass "\\|", because a bare | is a regex alternation and would split between every
		// character.
		return mService.getDeviceCSR(serialNumber);
	}

	/**
	 * 验证设备的签名证书，设备签名证书通过getDeviceCSR获得
	 * 
	 * @param deviceCert
	 *            设备证书的pem格式字串
	 * @return 0 签名认证成功 ; 其他情况返回: 具体错误码
	 * @throws RemoteException
	 */
	public int checkDeviceSigningCertificate(String deviceCert)
			throws RemoteException {
		return mService.checkDeviceSigningCertificate(deviceCert);
	}

	/**
	 * 注入密钥块到pos服务
	 * 
	 * @param packageName
	 *            密钥所属的包名
	 * @param keyType
	 *            密钥类型
	 * @param KeyBlockData
	 *            注入的密钥数据
	 * @return 错误码
	 * @throws RemoteException
	 */
	public int injectKeyBlockByVolatileKBPK(String packageName, int keyType,
			byte[] KeyBlockData) throws RemoteException {
		return mService.injectKeyBlockByVolatileKBPK(packageName, keyType,
				KeyBlockData);
	}

	/**
	 * RKMS注入KBPK，该接口仅支持在RKMS服务的具备代理签名功能上调用
	 * 
	 * @param certInfo
	 *            必选参数：用于提供证书相关信息以请求证书，注意字符串的格式，尽量与明文保持一致，以防解析失败
	 * @return 返回生成的设备或应用密钥，如果成功，点内为公钥，括号外为签名后的公钥，否则，返回小于0的错误码
	 * @throws RemoteException
	 */
	public String getKPBK_TR34(String certInfo) throws RemoteException {

		// The public name spells KPBK, while the service method it calls spells KBPK. Callers must
		// use the KPBK spelling.
		return mService.getKBPK_TR34(certInfo);
	}

	/**
	 * RKMS请求其他应用代理签名，返回已签名的数据块
	 * 
	 * @return 请求签名的数据经rkms签名后的数据，因为证书的不确定性，签名返回的证书格式仅作参考，取数据时或许需要做重新处理
	 * @throws RemoteException
	 */
	public String getKBPK_TR34Signature() throws RemoteException {

		return mService.getKBPK_TR34Signature();
	}

	/**
	 * 获取终端产生的随机数
	 * 
	 * @return 返回由终端GetRand函数产生的随机数和RKMS提供的随机数组装后的字符串，字符串以点号分隔开，前面为RKMS提供的随机数，后面为终端产生的随机数
	 * @throws RemoteException
	 */
	public String GenereateRandomNum() throws RemoteException {
		return mService.GenereateRandomNum();
	}

	/**
	 * 该接口首先校验密钥类型、明文字段是否匹配，以及RKMS签名失败次数超过3次、全局错误码（签名数据篡改或重传），其次清除该keyindex（其实就是KBPK）
	 * 
	 * @return 密钥数据，如果成功，返回解密后的密钥信息
	 * @throws RemoteException
	 */
	public String getSecretKeyInfo(String packageName, int keyIndex)
			throws RemoteException {
		return mService.getSecretKeyInfo(packageName, keyIndex);
	}

	/**
	 * 密钥注入 - 采用密文方式,新增返回能减少数据的使用
	 * 
	 * @param KeyType
	 *            密钥类型
	 * @param EncryptKeyType
	 *            解密密钥类型
	 * @param AlgorithmType
	 *            算法类型
	 * @param CertData
	 *            证书内容
	 * @param key
	 *            密钥密文
	 * @param isCheck
	 *            是否校验
	 * @param checkvallen
	 * @param checkval
	 *            校验数据
	 * @param packageName
	 *            密钥拥有者包名
	 * @param specifyId
	 *            密钥拥有者编号 特殊用户如必须要自 定义密钥id的，可以自主传递ID，一般无用
	 * @param encryptKeyIndex 加密密钥索引
	 * @return
	 * @throws RemoteException
	 */
	public int ImportSymmetryKey(int KeyType, int EncryptKeyType,int AlgorithmType, byte[] CertData, byte[] key,
				boolean isCheck, int checkvallen, byte[] checkval, String packageName,
				int specifyId, int encryptKeyIndex) throws RemoteException {
		// No local check or log here. All eleven values go to the service in the order they
		// arrive.
		return mService.ImportSymmetryKey(KeyType,EncryptKeyType, AlgorithmType, CertData, key,
							isCheck, checkvallen, checkval, packageName, specifyId,encryptKeyIndex);
	}

    /**
     * 设置是否进行包名校验
     * @param isCheck true校验，false非校验（默认）
     * @return
     * @throws RemoteException
     */
    public int setCheckPackageName(boolean isCheck) throws RemoteException {
        return mService.setCheckPackageName(isCheck);
    }
	/**
	 * 判断一个拥有key的包，是否允许访问传入的包名key
	 * @param indexPackage 判断的包名
	 * @param keyType 是否是密钥槽位
	 * @return
	 * @throws RemoteException
	 */
	public boolean queryOwnerPermission(String indexPackage, int keyType) throws RemoteException{
		return mService.queryOwnerPermission(indexPackage, keyType);
	}

	/**
	 * 添加一个包名访问key权限
	 * @param indexPackage 必须是拥有者 key槽
	 * @param keyType key槽类型 100 - 200是密钥槽
	 * @param ownerPackage 增加所有人
	 * @return
	 * @throws RemoteException
	 */
	public boolean addKeyOwner(String indexPackage, int keyType, String ownerPackage) throws RemoteException{
		return mService.addKeyOwner(indexPackage, keyType, ownerPackage);
	}
	/**
	 * 删除一个拥有key的包名访问权限
	 * @param indexPackage 必须是拥有者 key槽
	 * @param keyType key槽类型 100 - 200是密钥槽
	 * @param ownerPackage 删除所有人
	 * @return
	 * @throws RemoteException
	 */
	public boolean deleteKeyOwner(String indexPackage, int keyType, String ownerPackage) throws RemoteException{
		return mService.deleteKeyOwner(indexPackage, keyType, ownerPackage);
	}
    public int getRSAKeyInfo(int vType, int keyIndex,byte[] out_PubKeyInfoData, int[] out_PubKeyInfoLength) throws RemoteException{
        return mService.getRSAKeyInfo(vType, keyIndex, out_PubKeyInfoData, out_PubKeyInfoLength);
    }

	/**
	 * 注入同值key失败时的 处理方式，false为原有处理方式不覆盖（默认）
	 * @param isEnable true失败时覆盖现有key,false不覆盖
	 * @return
	 * @throws RemoteException
	 */
	public int setKeyValueEqualLinit(boolean isEnable) throws RemoteException {
		return mService.setKeyValueEqualLinit(isEnable);
	}

	public int loadBancomatCertificates(Bundle certificates)
            throws RemoteException {
        return mService.loadBancomatCertificates(certificates);
    }

    /**
     * 此功能用于执行与锁定设备的相互身份验证，当成功连接到设备但在当前方案中不会发送数据时，可能需要此功能。调用此接口后，
     * 需要调用 verifyMutualAuthentication 以结束后续验证流程。
     * @param in 用于传入必要的方案参数，不可为空
     * @param out 用于传出控制参数（例如返回码、状态码、来自 pinpad 的挑战等）和可能传出的数据，可为空
     * @return 返回 0 表示成功，其他值表示失败
     * @throws RemoteException
     */
    public int initMutualAuthentication(Bundle in, Bundle out) throws RemoteException{
        return mService.initMutualAuthentication(in, out);
    }

    /**
     * 执行相互身份验证的最终步骤，与 initMutualAuthentication 结合使用。
     * @param encryptedPayload 应用程序/POS 通过 SConver 发送的已加密的有效载荷
     * @return 错误码
     * @throws RemoteException
     */
    public int verifyMutualAuthentication(byte[] encryptedPayload) throws RemoteException {
        return mService.verifyMutualAuthentication(encryptedPayload);
    }

	/**
	 * nexi银行密钥注入
	 * @param rawData 原始passwd
	 * @param checkData KCV
	 * @param ksn 注入密钥的ksn
	 * @param packName 要注入的包名
	 * @return
	 * @throws RemoteException
	 */
	public int loadNexiKey(byte[] rawData, byte[] checkData, byte[] ksn, String packName) throws RemoteException {
    	return mService.loadNexiKey(rawData, checkData, ksn, packName);
	}

	/**
	 * 加密解密
	 * @param opmode ENCRYPT_MODE 加密 DECRYPT_MODE 解密
	 * @param msgType MSG_TYPE_SERVER 或 MSG_TYPE_FINANCIAL
	 * @param onlineId 在线标识
	 * @param keyIndex 密钥索引
	 * @param rawData 加解密的数据
	 * @param packName 注入密钥的包名
	 * @return
	 * @throws RemoteException
	 */
	public byte[] doCipher(int opmode, int msgType, byte[] onlineId, byte[] keyIndex, byte[] rawData, String packName) throws RemoteException {
    	return mService.doCipher(opmode, msgType, onlineId, keyIndex, rawData, packName);
	}

	/**
	 * 验证密钥索引
	 * @param KPOSIndex 索引
	 * @param KIPIndex 索引
	 * @param KAPIndex 索引
	 * @param packName 包名
	 * @return ture 要删除的密钥已存在
	 * @throws RemoteException
	 */
	public boolean validateKeyIndices(byte[] KPOSIndex, byte[] KIPIndex, byte[] KAPIndex, String packName) throws RemoteException {
    	return mService.validateKeyIndices(KPOSIndex, KIPIndex, KAPIndex, packName);
	}

	/**
	 * 删除密钥并返回被删除密钥索引
	 * @param KPOSIndex 索引
	 * @param KIPIndex 索引
	 * @param KAPIndex 索引
	 * @param packageName 传入包名
	 * @return
	 * @throws RemoteException
	 */
	public String deleteAcquirerConfigKeys(byte[] KPOSIndex, byte[] KIPIndex, byte[] KAPIndex, String packageName) throws RemoteException {
    	return mService.deleteAcquirerConfigKeys(KPOSIndex, KIPIndex, KAPIndex, packageName);
	}

	/**
	 * 获取密钥信息
	 * @return
	 * @throws RemoteException
	 */
	public String getNexiKeyInfo() throws RemoteException {
    	return mService.getNexiKeyInfo();
	}
	/**
	 * 生成设备的CSR 请求（同时生成RSA密钥对）
	 *
	 * @param KeyAlgorithm 指定算法 RSA 或 SM2
	 * @param KeyBits 密钥位数 RSA：1024、2048 ; SM2：256
	 * @param cert 证书中包含的相关信息
	 * @return CSR公钥字符串
	 * @throws RemoteException
	 */
	public String getDeviceCsrEx(String KeyAlgorithm, int KeyBits, CertificateInfo cert) throws RemoteException{
		return mService.getDeviceCsrEx(KeyAlgorithm, KeyBits, cert);
	}
	/**
	 * 生成设备的CSR 请求（同时生成RSA密钥对）
	 *
	 * @param KeyAlgorithm 指定算法 RSA 或 SM2
	 * @param KeyBits 密钥位数 RSA：1024、2048 ; SM2：256
	 * @param cert 证书中包含的相关信息
	 * @return CSR公钥字符串
	 * @throws RemoteException
	 */
	public String getDeviceCsrExInPEM(String KeyAlgorithm, int KeyBits, CertificateInfo cert) throws RemoteException{
		return mService.getDeviceCsrExInPEM(KeyAlgorithm, KeyBits, cert);
	}


	/**
	 * 将设备证书二进制格式证书存入
	 *
	 * @param deviceCert 证书内容
	 * @return 0 成功
	 * @throws RemoteException 系统错误返回 REMOTE_EXECP
	 */
	public int setDeviceCertificate(byte[] deviceCert, int deviceCertLen) throws  RemoteException {
		return mService.setDeviceCertificate(deviceCert, deviceCertLen);
	}

	/**
	 * 将设备证书PEM格式证书存入
	 *
	 * @param deviceCert 证书内容
	 * @return 0 成功
	 * @throws RemoteException 系统错误返回 REMOTE_EXECP
	 */
	public int setDeviceCertificateInPEM(String deviceCert) throws  RemoteException {
		return mService.setDeviceCertificateInPEM(deviceCert);
	}

	/**
	 * 获取设备证书二进制格式证书
	 *
	 * @param deviceCert 证书内容
	 * @param deviceCertLen 证书长度
	 * @return 0 成功
	 * @throws RemoteException 系统错误返回 REMOTE_EXECP
	 */
	public int getDeviceCertificate(byte[] deviceCert, int deviceCertLen) throws  RemoteException {
		// deviceCertLen is passed by value, so the service cannot report the actual certificate
		// length through it. Only the deviceCert array carries data back.
		return mService.getDeviceCertificate(deviceCert, deviceCertLen);
	}

	/**
	 * 获取设备证书PEM格式证书
	 *
	 * @return 证书内容
	 * @throws RemoteException 系统错误返回 REMOTE_EXECP
	 */
	public String getDeviceCertificateInPEM() throws  RemoteException {
		return mService.getDeviceCertificateInPEM();
	}


	/**
	 * 将信任证书二进制格式证书存入
	 *
	 * @param trustedCert 证书内容
	 * @return 0 成功
	 * @throws RemoteException 系统错误返回 REMOTE_EXECP
	 */
	public int loadTrustedCertificate(byte[] trustedCert, int trustedCertLen) throws  RemoteException {
		return mService.loadTrustedCertificate(trustedCert, trustedCertLen);
	}

	/**
	 * 将信任证书PEM格式证书存入
	 *
	 * @param trustedCert 证书内容
	 * @return 0 成功
	 * @throws RemoteException 系统错误返回 REMOTE_EXECP
	 */
	public int loadTrustedCertificateInPEM(String trustedCert) throws  RemoteException {
		return mService.loadTrustedCertificateInPEM(trustedCert);
	}

	/**
	 * 通过subject Key Identifier获取信任证书二进制格式证书
	 *
	 * @param subjectKeyIdentifier subject Key Identifier
	 * @param trustedCert 证书内容
	 * @return 0 成功
	 * @throws RemoteException 系统错误返回 REMOTE_EXECP
	 */
	public int getTrustedCertificate(String subjectKeyIdentifier, byte[] trustedCert, int trustedCertLen) throws  RemoteException {
		// trustedCertLen is passed by value, so only trustedCert carries data back. The length
		// actually written cannot return through this argument.
		return mService.getTrustedCertificate(subjectKeyIdentifier, trustedCert, trustedCertLen);
	}

	/**
	 * 通过subject Key Identifier获取信任证书PEM格式证书
	 *
	 * @param subjectKeyIdentifier subject Key Identifier
	 * @return 证书内容
	 * @throws RemoteException 系统错误返回 REMOTE_EXECP
	 */
	public String getTrustedCertificateInPEM(String subjectKeyIdentifier) throws  RemoteException {
		return mService.getTrustedCertificateInPEM(subjectKeyIdentifier);
	}

	/**
	 * 生成临时证书（同时生成对应密钥对，该密钥对只可用于生成的证书做验签，不可用于后续证书请求）
	 *
	 * @param KeyAlgorithm 指定算法 RSA 或 SM2
	 * @param KeyBits 密钥位数 RSA：1024、2048 ; SM2：256
	 * @param cert 证书中包含的相关信息
	 * @return 证书
	 * @throws RemoteException 系统错误返回 REMOTE_EXECP
	 */
	public String generateTempCertificate(String KeyAlgorithm, int KeyBits, CertificateInfo cert) throws  RemoteException {
		return mService.generateTempCertificate(KeyAlgorithm, KeyBits, cert);
	}


	/**
	 * 生成临时证书（同时生成对应密钥对，该密钥对只可用于生成的证书做验签，不可用于后续证书请求）
	 *
	 * @param KeyAlgorithm 指定算法 RSA 或 SM2
	 * @param KeyBits 密钥位数 RSA：1024、2048 ; SM2：256
	 * @param cert 证书中包含的相关信息
	 * @return 证书
	 * @throws RemoteException 系统错误返回 REMOTE_EXECP
	 */
	public String generateTempCertificateInPEM(String KeyAlgorithm, int KeyBits, CertificateInfo cert) throws  RemoteException {
		return mService.generateTempCertificateInPEM(KeyAlgorithm, KeyBits, cert);
	}

	/**
	 * 存入并验证rkms证书（二进制格式）
	 *
	 * @param rkmsCert rkms 证书
	 * @return 0 成功
	 * @throws RemoteException 系统错误返回 REMOTE_EXECP
	 */
	public int setAndVerifyRkmsCertificate(byte[] rkmsCert, int rkmsCertLen) throws  RemoteException {
		return mService.setAndVerifyRkmsCertificate(rkmsCert, rkmsCertLen);
	}

	/**
	 * 存入rkms证书
	 *
	 * @param rkmsCert rkms 证书
	 * @return 0 成功
	 * @throws RemoteException 系统错误返回 REMOTE_EXECP
	 */
	public int setAndVerifyRkmsCertificateInPEM(String rkmsCert) throws  RemoteException {
		return mService.setAndVerifyRkmsCertificateInPEM(rkmsCert);
	}

	/**
	 *
	 * 通过PKI 密钥注入
	 *
	 * @param keyData 密钥数据 base64编码的rsa公钥加密过的密钥字符串
	 * @param encryptAlgType 加密算法：RSA/NONE/OAEPWithSHA-1AndMGF1Padding ； RSA/ECB/PKCS1Padding ; SM2/C1C3C2/NoPadding
	 * @param encryptCertType 加密证书类型
	 * @param keySignData keyData 的签名数据，Base64编码
	 * @param signAlgType 密钥签名算法，SHA-1withRSA,SHA-256withRSA,ShA-512withRSA, SM3withSM2
	 * @param keyValueLen 密钥值的长度
	 * @param keyType 密钥用途     0:无限制的密钥 1:PIN 2:MAC 3:加密 4:离散系数 5:认证 6:密钥加密密钥 7:密钥校验值（KCV）
	 * @param keyAlgType
	 * @param keyIndex
	 * @return 0 注入成功
	 * @throws RemoteException 系统错误返回 REMOTE_EXECP
	 */
	public int injectKeyByPki(String keyData, String encryptAlgType,int encryptCertType, String keySignData,
		String signAlgType,int keyValueLen, int keyType, int keyAlgType, int keyIndex) throws  RemoteException {
		return mService.injectKeyByPki(keyData, encryptAlgType, encryptCertType, keySignData,
												signAlgType, keyValueLen, keyType, keyAlgType, keyIndex);
	}

	/**
	 * 通过TR31 密钥注入
	 *
	 * @param KeyBlockData 需要注入的密钥
	 * @param KeyBlockLength 需要注入的密钥长度
	 * @param keyTypeSpecify 用户需指定注入后的密钥类型
	 * @param keyInputIndex 需要注入key的索引，支持加密密钥(KEK)、PIN 密钥、MAC 密钥、加密密钥、离散系数
	 * @param KBPKIndex kbpk的索引，支持加密密钥(KEK)、PIN 密钥、MAC 密钥、加密密钥、离散系数
	 * @return 0 注入成功
	 * @throws RemoteException 系统错误返回 REMOTE_EXECP
	 */
	public int injectKeyByTr31(String KeyBlockData, int KeyBlockLength, int keyTypeSpecify, int keyInputIndex, int KBPKIndex) throws  RemoteException {
		return mService.injectKeyByTr31(KeyBlockData, KeyBlockLength, keyTypeSpecify, keyInputIndex, KBPKIndex);
	}

	/**
	 * 注入IKSN
	 *
	 * @param KSNInputIndex
	 *            KSN 索引
	 * @param IKSNLength
	 *            IKSNData 长度
	 * @param IKSNData
	 *            IKSN 密文
	 * @return
	 * @throws RemoteException
	 */
	public int injectIKSNEx(int KSNInputIndex, int IKSNLength, byte[] IKSNData) throws  RemoteException {
		// The Ex forms identify the KSN by KSNInputIndex. InjectIKSN, GetKSN and IncreaseKSN
		// identify it by owner package name instead.
		return mService.injectIKSNEx(KSNInputIndex, IKSNLength, IKSNData);
	}

	/**
	 * 获取KSN
	 *
	 * @param KSNInputIndex
	 *            KSN 索引 密钥索引：（0）、SDK相关预设密钥KSN值（GM交易：1，银联TDES：2，银联SM4：3，AGM接口：4）
	 *            预设指定索引：当keyIndex = 0时，可指定ksnIndex，当keyIndex != 0时，返回keyIndex对应密钥的当前ksn
	 * @param KSNData
	 *            KSN 密文
	 * @param KSNLen
	 *            KSN 长度
	 * @return
	 * @throws RemoteException
	 */
	public int getKSNEx(int KSNInputIndex, byte[] KSNData, int[] KSNLen) throws  RemoteException {
		return mService.getKSNEx(KSNInputIndex, KSNData, KSNLen);
	}

	/**
	 * 递增KSN
	 *
	 * @param KSNInputIndex
	 *            KSN 索引
	 * @return
	 * @throws RemoteException
	 */
	public int increaseKSNEx(int KSNInputIndex) throws RemoteException {
		return mService.increaseKSNEx(KSNInputIndex);

	}

	/**
	 * 生成RSA密钥对
	 *
	 * @param indexProcessMode
	 *            索引处理方式 0-由密码设备分配密钥索引
	 * 			1-由接口调用方指定密钥索引
	 * @param keyIndex
	 *            密钥对索引0-19， 索引范围 [0-11]为明文密钥对索引
	 * 			 [12-15]为密文密钥对索引
	 * 			[16-19]为国密密钥对索引
	 * @param keyLen
	 *            密钥长度，支持：1024、2048
	 * @return 错误码
	 * @throws RemoteException
	 */
	public int generateRSAKeypair(int indexProcessMode, int keyIndex, int keyLen) throws RemoteException {
		// keyLen is in bits, so 2048 means a 256-byte modulus. The same index ranges as in
		// generateRSAKeyTest apply.
		return mService.generateRSAKeypair(indexProcessMode, keyIndex,
                keyLen);

	}

	/**
	 * 获取RSA密钥对曲线参数
	 *
	 * @param keyIndex
	 *            密钥对索引0-19， 索引范围 [0-11]为明文密钥对索引
	 * 			 [12-15]为密文密钥对索引
	 * 			[16-19]为国密密钥对索引
	 * @param keyData
	 *            密钥数据: 1024或2048模长按照顺序存放模值，模长和公钥指数E
	 * @param keyLen
	 *            密钥数据长度
	 * @return 错误码
	 * @throws RemoteException
	 */
	public int getRSAKeypair(int keyIndex, byte[] keyData, int[] keyLen) throws RemoteException {
		// For a 2048-bit pair, the modulus alone takes 256 bytes of keyData, before the modulus
		// length and exponent that follow it.
		return mService.getRSAKeypair(keyIndex, keyData,
                keyLen);

	}

	/**
	 * Index-based counterpart of checkKeyExist, which takes an owner package name instead of
	 * keyIndex.
	 */
	public int checkKeyExistEx(int keyIndex, int keyType) throws RemoteException {
		return mService.checkKeyExistEx(keyIndex, keyType);
	}

	/**
	 * Index-based counterpart of getKeyKCV. outDataLen is an int[] so the length can come back to
	 * the caller.
	 */
	public int getKeyKCVEx(int keyIndex, int keyType, byte[] outData, int[] outDataLen) throws RemoteException {
		return mService.getKeyKCVEx(keyIndex, keyType, outData, outDataLen);
	}

	/**
	 * Unlike injectKeyBlock, this call passes two package names, KBPKPackageName and
	 * keyPackageName, plus the key type.
	 */
	public int injectKeyBlockByKBPK(String KBPKPackageName, String keyPackageName, int keyType, byte[] keyBlockData) throws RemoteException{
		return mService.injectKeyBlockByKBPK(KBPKPackageName, keyPackageName, keyType, keyBlockData);
	}

	public int enableUpdateIdWhenTcMax(boolean on) throws RemoteException{
		return mService.enableUpdateIdWhenTcMax(on);
	}

	public int updateIdAndResetTC(String keyPackageName) throws RemoteException{
		return mService.updateIdAndResetTC(keyPackageName);
	}

}
