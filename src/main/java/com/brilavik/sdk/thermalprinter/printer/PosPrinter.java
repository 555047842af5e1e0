/*
 * Builds the byte commands for a raster-mode receipt printer and decodes its replies, as a
 * subclass of PrinterBase that uses its port manager, timeouts and receive buffer.
 * getPrinterCommand maps numeric command ids to builders that copy a fixed prefix and append
 * parameter bytes such as key codes, sizes split into low and high bytes, or setting values.
 * initializePrinter and resetPrinter send a command and then block in analyzeReceiveData, which
 * passes each received chunk to checkPrinterResponse until it recognises a complete reply. The
 * reply parsers keep partial data across chunks in mReceiveData and mReceiveOffset, so those are
 * reset before each wait that uses them. Validation helpers bound stamp key codes, style sheet
 * numbers and image sizes.
 */
package com.brilavik.sdk.thermalprinter.printer;

import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

/**
 * PrinterBaseを継承したラスタコマンド用クラス
 *
 */

public class PosPrinter extends PrinterBase
{
	/**
	 * Stamp key codes accepted by checkLogoId lie in this inclusive range, 32 through 126, the
	 * printable ASCII range.
	 */
	private static final int REGISTER_STAMP_MIN_NUM = 32;
	private static final int REGISTER_STAMP_MAX_NUM = 126;
	private static final int REGISTER_STYLE_SHEET_MAX_NUM = 4;
	/**
	 * Stamp size limits in dots, checked by checkImageFileSize for print image type 10.
	 */
	private static final int REGISTER_STAMP_MAX_WIDTH = 2400;
	private static final int REGISTER_STAMP_MAX_HEIGHT = 2304;
	/**
	 * Raster image size limits in dots, checked by checkImageFileSize for print image type 200.
	 */
	private static final int PRINT_RASTER_BIT_IMAGE_MAX_WIDTH = 2400;
	private static final int PRINT_RASTER_BIT_IMAGE_MAX_HEIGHT = 2400;
	/**
	 * Style count limit; countStyleNum compares against the literal 64 rather than this constant,
	 * so both must be changed together.
	 */
	private static final int REGISTER_STYLE_SHEET_MAX_STYLE = 64;
	private static final int REGISTER_STYLE_SHEET_MIN_NUM = 1;
	
	private static final byte[] INITIALIZE_PRINTER ={0x1b, 0x40};//ESC @
	private static final byte[] SELECT_IMAGE_LSB_MSB ={0x12, 0x3d};//DC2 =
	private static final byte[] IMAGE_MSB ={0x01};//MSB
	private static final byte[] IMAGE_LSB ={0x00};//LSB
	private static final byte[] AUTO_STATUS_RESPONSE ={0x1d, 0x61};//GS a
	/**
	 * Parameter byte with all bits set, appended after AUTO_STATUS_RESPONSE both in
	 * initializePrinter and in getCommandAutoStatusResponse.
	 */
	private static final byte[] AUTO_STATUS_RESPONSE_ON ={(byte) 0xff};
	private static final byte[] SELECT_INTERNATIONAL_CHARACTER ={0x1b, 0x52};//ESC R n
	private static final byte[] SELECT_CHARA_CODE_TABLE ={0x1b, 0x74};//ESC t n
	private static final byte[] SELECT_KANJI_CODE_SYSTEM ={0x1c, 0x43};//FS C n
	private static final byte[] KANJI_CODE_SYSTEM_JIS ={0x00};
	private static final byte[] KANJI_CODE_SYSTEM_SJIS ={0x01};
	private static final byte[] CANCEL_KANJI_MODE ={0x1c, 0x2e};//FS .
	/**
	 * Fixed prefix; getCommandPrintRasterBitImage appends four size bytes after it.
	 */
	private static final byte[] PRINT_RASTER_BIT_IMAGE ={0x1d, 0x76, 0x30, 0x00};//GS v 0 m xL xH yL yH
	
	private static final byte[] START_TAG_PROCESSING ={0x1d, 0x7b, 0x30};//GS { n
	/**
	 * Template copied by getCommandRegisterStamp, which overwrites bytes 3 to 6 with the length,
	 * bytes 10 and 11 with the two key codes and bytes 13 to 16 with width and height; every other
	 * byte is sent as written here.
	 */
	private static final byte[] REGISTER_STAMP ={0x1d, 0x38, 0x4c, 
		0x00, 0x00, 0x00, 0x00, 
		0x30, 0x43, 0x30, 
		0x00, 0x00, 
		0x01, 
		0x00, 0x00, 0x00, 0x00, 
		0x31};//GS 8 L pL pH cX cY fn m k1 k2 b xL xH yL yH d1 ... dk
	/**
	 * getCommandUnregisterStamp overwrites the final two bytes, indexes 7 and 8, with the key
	 * codes.
	 */
	private static final byte[] UNREGISTER_STAMP ={0x1d, 0x28, 0x4c, 0x04, 0x00, 0x30, 0x42, 0x00, 0x00};//GS ( L pL pH fn m k1 k2
	/**
	 * getCommandRegisterStyleSheet and getCommandUnregisterStyleSheet each append two parameter
	 * bytes after these prefixes.
	 */
	private static final byte[] REGISTER_STYLE_SHEET ={0x1d, 0x7b, 0x31};//n k1 k2
	private static final byte[] UNREGISTER_STYLE_SHEET ={0x1d, 0x7b, 0x32};//n k1 k2
	private static final byte[] EXECUTION_RESPONSE_REQUEST ={0x12, 0x71};//DC2 q n
	/**
	 * These four query commands are returned by getPrinterCommand for ids 3 to 6 as the shared
	 * arrays themselves, not copies, so a caller that writes into a result alters the command for
	 * every later use.
	 */
	private static final byte[] USER_AREA_REMAINING_CAPACITY_RESPONSE ={0x12, 0x2a, 0x32};//DC2 * 2
	private static final byte[] ARRANGE_USER_AREA_REMAINING_CAPACITY_RESPONSE ={0x12, 0x2a, 0x36};//DC2 * 6
	private static final byte[] NV_GRAPHICS_MEMORY_REMAINING_CAPACITY ={0x1d, 0x28, 0x4c, 0x02, 0x00, 0x30, 0x03};//GS ( L pLR pLH m fn
	private static final byte[] NV_GRAPHICS_MEMORY_KEY_CODE ={0x1d, 0x28, 0x4c, 0x04, 0x00, 0x30, 0x40, 0x4b, 0x43};//GS ( L pLR pLH m fn KL KH
	
	/** コマンド:プリンタ初期化 */
	private static final int COMMAND_INITIALIZE_PRINTER = 1000;
	/** コマンド:プリンタリセット */
	private static final int COMMAND_PRINTER_RESET = 1001;
	
	/**分割印字する場合の1ブロックの最大長**/
	protected static int MAX_PRINT_SPAN = 576; 
	
	/**
	 * コンストラクタ
	 * @param samplingSize サンプリングサイズ
	 * @param maxBlockSize 1ブロックの最大サイズ
	 * @param sndTimeout 送信タイムアウト
	 * @param rcvTimeout 受信タイムアウト
	 */
	public PosPrinter(int samplingSize, int maxBlockSize ,int sndTimeout, int rcvTimeout)
	{
		super(samplingSize,maxBlockSize,sndTimeout,rcvTimeout);
	}
	
	/**
	 * プリンタの初期化
	 * @throws PrinterException
	 */
	@Override
	public void initializePrinter() throws PrinterException
	{
		// Pending received bytes are dropped first so a leftover 0xB2 byte from an earlier
		// exchange cannot end the wait below early.
		deleteReceiveData();
		mPortManager.send(INITIALIZE_PRINTER,mSendTimeout);
		int[] res = new int[1]; //返り値用
		// Blocks until a 0xB2 byte arrives; the settings below are sent only after that, so the
		// initialisation command does not undo them.
		analyzeReceiveData(res,COMMAND_INITIALIZE_PRINTER);
		
		// Each command and its parameter bytes go out in separate sends: MSB-first raster images,
		// automatic status with all bits set, then the international character set, code table and
		// kanji system taken from the current mInternationalCharacter and mCodePage.
		mPortManager.send(SELECT_IMAGE_LSB_MSB,mSendTimeout);
		mPortManager.send(IMAGE_MSB,mSendTimeout);
		mPortManager.send(AUTO_STATUS_RESPONSE,mSendTimeout);
		mPortManager.send(AUTO_STATUS_RESPONSE_ON,mSendTimeout);
		mPortManager.send(getCommandInternationalCharacter(),mSendTimeout);
		mPortManager.send(getCommandCharacterCode(),mSendTimeout);
		// The no-argument variant passes 0, so the kanji system sent here follows mCodePage alone.
		mPortManager.send(getCommandKanjiCodeSystem(),mSendTimeout);
		mPortManager.send(CANCEL_KANJI_MODE,mSendTimeout);
	}
	
	/**
	 * テキストデータをバイナリ化する
	 * @param str バイナリ化する文字列
	 * @return テキストデータを変換したデータ
	 * @throws PrinterException
	 */
	@Override
	public byte[] getTextBinaryData(String str) throws PrinterException
	{
		// Only the code pages listed in convertCharsetName can be encoded; for example mCodePage
		// 16 yields "Cp1252", while 0 yields the empty string and the exception below.
		String charset = convertCharsetName(mCodePage);//文字セットの指定
		if(("").equals(charset))
		{
			throw new PrinterException(-111,
							"Failed to encode text data.");
		}
		try
		{
			return str.getBytes(charset);
		}catch (UnsupportedEncodingException ex)
		{
			throw new PrinterException(-111,
							"Failed to encode text data.");
		}
	}
	
	/**
	 * 各コマンドバイナリの取得
	 * @param cmdId コマンドID
	 * @return 各コマンドバイナリ
	 */
	@Override
	public byte[] getPrinterCommand(int cmdId, int pageNum, int charCode, int xsize, int ysize)
	{
		// Unknown ids fall through to this empty array, so callers get a zero-length command
		// rather than an error.
		byte[] commandData = new byte[0];
		// pageNum and charCode carry different meanings per id: key codes for stamps (10, 11),
		// width and height in dots for raster images (200), sheet number and style count for style
		// sheets (20), the kanji code for 102 and the response number for 2; xsize and ysize are
		// read only by id 10.
		switch (cmdId)
		{
			case 100:
				commandData = getCommandInternationalCharacter();
				break;
			case 101:
				commandData = getCommandCharacterCode();
				break;
			case 102:
				commandData = getCommandKanjiCodeSystem(pageNum);
				break;
			case 10:
				commandData = getCommandRegisterStamp(pageNum, charCode, xsize, ysize);
				break;
			case 11:
				commandData = getCommandUnregisterStamp(pageNum, charCode);
				break;
			case 20:
				commandData = getCommandRegisterStyleSheet(pageNum, charCode);
				break;
			case 21:
				commandData = getCommandUnregisterStyleSheet(pageNum);
				break;
			case 2:
				commandData = getCommandExecutionResponseRequest(pageNum);
				break;
			case 3:
				commandData = getCommandUserAreaRemainingCapacityResponse();
				break;
			case 4:
				commandData = getCommandArrangeUserAreaRemainingCapacityResponse();
				break;
			case 5:
				commandData = getCommandNvGraphicsMemoryRemainingCapacity();
				break;
			case 6:
				commandData = getCommandNvGraphicsMemoryKeyCode();
				break;
			case 1:
				commandData = getCommandAutoStatusResponse();
				break;
			case 200:
				commandData = getCommandPrintRasterBitImage(pageNum, charCode);
				break;
			case 400:
				commandData = getCommandSelectImageMsb();
				break;
			case 300:
				commandData = getCommandTagProcessing();
				break;
			default:
				break;
		}
		return commandData;
	}
	
	/**
	 * ステータス自動送信設定コマンドバイナリの取得 GS a 1111 1111
	 * @return ステータス自動送信設定コマンドのバイナリ
	 */
	private byte[] getCommandAutoStatusResponse()
	{
		// Joins the two-byte command and its one-byte parameter into a single three-byte array,
		// the same bytes initializePrinter sends in two pieces.
		byte[] commandData = new byte[AUTO_STATUS_RESPONSE.length+AUTO_STATUS_RESPONSE_ON.length];
		System.arraycopy(AUTO_STATUS_RESPONSE,0,commandData,0,AUTO_STATUS_RESPONSE.length);
		System.arraycopy(AUTO_STATUS_RESPONSE_ON,0,commandData,0+AUTO_STATUS_RESPONSE.length,AUTO_STATUS_RESPONSE_ON.length);
		return commandData;
	}
	
	/**
	 * 国際文字セット設定コマンドバイナリの取得
	 * @return 国際文字セット設定コマンドのバイナリ
	 */
	private byte[] getCommandInternationalCharacter()
	{
		byte[] byteCommand = new byte[SELECT_INTERNATIONAL_CHARACTER.length+1];
		System.arraycopy(SELECT_INTERNATIONAL_CHARACTER,0,byteCommand,0,SELECT_INTERNATIONAL_CHARACTER.length);
		// Only the low 8 bits of mInternationalCharacter are sent; a value of 256 would go out as
		// 0.
		byteCommand[0+SELECT_INTERNATIONAL_CHARACTER.length] = (byte)(mInternationalCharacter & 0xff);
		return byteCommand;
	}
	
	/**
	 *  文字コードテーブル設定コマンドバイナリの取得
	 * @return 文字コードテーブル設定コマンドのバイナリ
	 */
	private byte[] getCommandCharacterCode()
	{
		byte[] byteCommand = new byte[SELECT_CHARA_CODE_TABLE.length+1];
		System.arraycopy(SELECT_CHARA_CODE_TABLE,0,byteCommand,0,SELECT_CHARA_CODE_TABLE.length);
		// mCodePage also selects the Java charset in getTextBinaryData, so the table set here and
		// the encoding used for text come from one value; only its low 8 bits are sent.
		byteCommand[0+SELECT_CHARA_CODE_TABLE.length] = (byte)(mCodePage & 0xff);
		return byteCommand;
	}
	
	/** 日本漢字モード指定コマンドバイナリの取得 */
	private byte[] getCommandKanjiCodeSystem()
	{
		return getCommandKanjiCodeSystem(0);
	}
	
	/**
	 * 日本漢字モード指定コマンドバイナリの取得
	 * @param kanjiCode 漢字モード
	 * @return 日本漢字モード指定コマンドのバイナリ
	 */
	private byte[] getCommandKanjiCodeSystem(int kanjiCode)
	{
		// The array is always three bytes, since the JIS and SJIS parameter arrays are both one
		// byte long.
		byte[] byteCommand = new byte[SELECT_KANJI_CODE_SYSTEM.length+KANJI_CODE_SYSTEM_SJIS.length];
		System.arraycopy(SELECT_KANJI_CODE_SYSTEM,0,byteCommand,
										0,SELECT_KANJI_CODE_SYSTEM.length);
		
		// An explicit kanjiCode of 1 selects the SJIS byte whatever the code page is. Otherwise the
		// SJIS byte is chosen only when mCodePage is 1, which is the page mapped to "SJIS".
		if (kanjiCode == 1)
		{
			System.arraycopy(KANJI_CODE_SYSTEM_SJIS,0,byteCommand,
											0+SELECT_KANJI_CODE_SYSTEM.length,
											KANJI_CODE_SYSTEM_SJIS.length);
		}
		else if (mCodePage == 1)
		{
			System.arraycopy(KANJI_CODE_SYSTEM_SJIS,0,byteCommand,
											0+SELECT_KANJI_CODE_SYSTEM.length,
											KANJI_CODE_SYSTEM_SJIS.length);
		}
		else
		{
			System.arraycopy(KANJI_CODE_SYSTEM_JIS,0,byteCommand,
											0+SELECT_KANJI_CODE_SYSTEM.length,
											KANJI_CODE_SYSTEM_JIS.length);
		}
		return byteCommand;
	}
	
	/**
	 * ビットイメージ印字/ラスタビットイメージ印字(圧縮なし)コマンドバイナリの取得
	 * @param width 印字イメージの幅（ドット数）
	 * @param height 印字イメージの高さ（ドット数）
	 * @return ビットイメージ印字/ラスタビットイメージ印字(圧縮なし)コマンドのバイナリ
	 */
	private byte[] getCommandPrintRasterBitImage(int width, int height)
	{
		byte[] byteCommand = new byte[PRINT_RASTER_BIT_IMAGE.length+4];
		System.arraycopy(PRINT_RASTER_BIT_IMAGE,0,byteCommand,0,PRINT_RASTER_BIT_IMAGE.length);
		
		// The width is rounded up to whole bytes; for example 100 dots gives 12 full bytes plus 4
		// leftover bits, so 13 bytes per row.
		int bytewidth = width/8;//ビットイメージの1水平方向のバイト数
		if((width % 8)!=0)
		{
			bytewidth += 1; //ビットイメージの1水平方向のバイト数に余りのビットがあれば1バイト足す
		}
		
		// Byte width and height are each split into a low byte (value mod 256) and a high byte
		// (value / 256); a 300-dot height becomes yl 44, yh 1.
		int xl =  (bytewidth % 256) ;
		int xh = (bytewidth / 256) ;
		byteCommand[0+PRINT_RASTER_BIT_IMAGE.length] = (byte) (xl & 0xff);
		byteCommand[1+PRINT_RASTER_BIT_IMAGE.length] = (byte) (xh & 0xff);
		
		int yl = (height % 256);
		int yh = (height / 256);
		byteCommand[2+PRINT_RASTER_BIT_IMAGE.length] = (byte) (yl & 0xff);
		byteCommand[3+PRINT_RASTER_BIT_IMAGE.length] = (byte) (yh & 0xff);
		return byteCommand;
	}
	
	/** タグ処理の開始コマンド */
	private byte[] getCommandTagProcessing()
	{
		// Returns the constant array itself, so the caller must not modify it.
		return START_TAG_PROCESSING;
	}
	
	/**
	 * スタンプの登録コマンドバイナリの取得
	 * @param keyCode1 キーコード1
	 * @param keyCode2 キーコード2
	 * @param width 登録するビットイメージの幅（ドット数）
	 * @param height 登録するビットイメージの高さ（ドット数）
	 * @return スタンプの登録コマンドのバイナリ
	 */
	private byte[] getCommandRegisterStamp(int keyCode1, int keyCode2, int width, int height)
	{
		byte[] byteCommand = new byte[REGISTER_STAMP.length];
		System.arraycopy(REGISTER_STAMP,0,byteCommand,0,REGISTER_STAMP.length);
		
		// As in the raster command, width is rounded up to whole bytes, and the width field below
		// is that byte count times 8, so a 100-dot stamp is declared as 104 dots wide.
		int bytewidth = width/8; //ビットイメージの1水平方向のバイト数
		if((width % 8)!=0)
		{
			bytewidth += 1; //ビットイメージの1水平方向のバイト数に余りのビットがあれば1バイト足す
		}
		
		// Length counts 11 bytes in addition to the image data of bytewidth times height; for 100
		// by 50 dots this is 11 + 13*50 = 661, written as 149, 2, 0, 0 from low byte to high.
		int size = 8+3+bytewidth*height;
		int pl = (size % 256) ;
		int ph = (size / 256) ;
		int plh = (size / 65536) ;
		int plhh = (size / 16777216) ;
		byteCommand[3] = (byte) (pl & 0xff);
		byteCommand[4] = (byte) (ph & 0xff);
		byteCommand[5] = (byte) (plh & 0xff);
		byteCommand[6] = (byte) (plhh & 0xff);
		
		// Key codes are truncated to their low 8 bits.
		byteCommand[10] = (byte) (keyCode1 & 0xff);
		byteCommand[11] = (byte) (keyCode2 & 0xff);
		
		int xl = (bytewidth*8 % 256) ;
		int xh = (bytewidth*8 / 256) ;
		int yl = (height % 256) ;
		int yh = (height / 256) ;
		byteCommand[13] = (byte) (xl & 0xff);
		byteCommand[14] = (byte) (xh & 0xff);
		byteCommand[15] = (byte) (yl & 0xff);
		byteCommand[16] = (byte) (yh & 0xff);
		return byteCommand;
	}
	
	/**
	 * スタンプデータ消去コマンドバイナリの取得
	 * @param keyCode1 キーコード1
	 * @param keyCode2 キーコード2
	 * @return スタンプデータ消去コマンドのバイナリ
	 */
	private byte[] getCommandUnregisterStamp(int keyCode1, int keyCode2)
	{
		byte[] byteCommand = new byte[UNREGISTER_STAMP.length];
		System.arraycopy(UNREGISTER_STAMP,0,byteCommand,0,UNREGISTER_STAMP.length);
		
		// Key codes land in the last two bytes of the template, replacing its zero bytes.
		byteCommand[7] = (byte) (keyCode1 & 0xff);
		byteCommand[8] = (byte) (keyCode2 & 0xff);
		return byteCommand;
	}
	
	/**
	 * スタイルシートの登録コマンドバイナリの取得
	 * @param styleSheetNumber スタイルシートを登録する番号
	 * @param styleNumber スタイルシート登録の数
	 * @return スタイルシートの登録コマンドのバイナリ
	 */
	private byte[] getCommandRegisterStyleSheet(int styleSheetNumber, int styleNumber)
	{
		byte[] byteCommand = new byte[REGISTER_STYLE_SHEET.length+2];
		System.arraycopy(REGISTER_STYLE_SHEET,0,byteCommand,0,REGISTER_STYLE_SHEET.length);
		
		byteCommand[0+REGISTER_STYLE_SHEET.length] = (byte)(styleSheetNumber & 0xff);
		byteCommand[1+REGISTER_STYLE_SHEET.length] = (byte)(styleNumber & 0xff);
		return byteCommand;
	}
	
	/**
	 * スタイルシートの消去コマンドバイナリの取得
	 * @param styleSheetNumber スタイルシートを登録する番号
	 * @return スタイルシートの消去コマンドのバイナリ
	 */
	private byte[] getCommandUnregisterStyleSheet(int styleSheetNumber)
	{
		byte[] byteCommand = new byte[UNREGISTER_STYLE_SHEET.length+2];
		System.arraycopy(UNREGISTER_STYLE_SHEET,0,byteCommand,0,UNREGISTER_STYLE_SHEET.length);
		
		// Only the sheet number is written; the second appended byte stays 0.
		byteCommand[0+UNREGISTER_STYLE_SHEET.length] = (byte)(styleSheetNumber & 0xff);
		return byteCommand;
	}
	
	/**
	 * 実行結果応答要求コマンドバイナリの取得
	 * @param responseNumber 応答指定
	 * @return 実行結果応答要求コマンドのバイナリ
	 */
	private byte[] getCommandExecutionResponseRequest(int responseNumber)
	{
		byte[] byteCommand = new byte[EXECUTION_RESPONSE_REQUEST.length+1];
		System.arraycopy(EXECUTION_RESPONSE_REQUEST,0,byteCommand,0,EXECUTION_RESPONSE_REQUEST.length);
		
		// The low nibble of this number is what checkPrinterResponse case 2 matches against the
		// reply byte, so the same value must be in result[0] when waiting for that reply.
		byteCommand[0+EXECUTION_RESPONSE_REQUEST.length] = (byte)(responseNumber & 0xff);
		return byteCommand;
	}
	
	/**
	 * ユーザエリアを指定しているメモリの容量取得コマンドバイナリの取得
	 * @return ユーザエリアを指定しているメモリの容量取得コマンドのバイナリ
	 */
	private byte[] getCommandUserAreaRemainingCapacityResponse()
	{
		return USER_AREA_REMAINING_CAPACITY_RESPONSE;
	}
	
	/**
	 * ユーザエリアを指定しているメモリの再配置後の容量取得コマンドバイナリの取得
	 * @return ユーザエリアを指定しているメモリの再配置後の容量取得コマンドのバイナリ
	 */
	private byte[] getCommandArrangeUserAreaRemainingCapacityResponse()
	{
		return ARRANGE_USER_AREA_REMAINING_CAPACITY_RESPONSE;
	}
	
	/**
	 * NVグラフィックスメモリの容量取得コマンドバイナリの取得
	 * @return NVグラフィックスメモリの容量取得コマンドのバイナリ
	 */
	private byte[] getCommandNvGraphicsMemoryRemainingCapacity()
	{
		return NV_GRAPHICS_MEMORY_REMAINING_CAPACITY;
	}
	
	/**
	 * NVグラフィックスメモリのキーコード取得コマンドバイナリの取得
	 * @return NVグラフィックスメモリのキーコード取得コマンドのバイナリ
	 */
	private byte[] getCommandNvGraphicsMemoryKeyCode()
	{
		return NV_GRAPHICS_MEMORY_KEY_CODE;
	}
	
	/** ラスタ画像のLSB/MSB指定(常時MSB) コマンドバイナリの取得 */
	private byte[] getCommandSelectImageMsb()
	{
		// Id 400 therefore always selects MSB-first images, matching what initializePrinter sends.
		return getCommandSelectImageLsbMsb(true); //MSB出力
	}
	
	/**
	 * ラスタ画像のLSB/MSB指定コマンドバイナリの取得
	 * @param msb trueの場合、MSBを指定。falseの場合LSBを指定。
	 * @return ラスタ画像のLSB/MSB指定コマンドのバイナリ
	 */
	private byte[] getCommandSelectImageLsbMsb(Boolean msb)
	{
		byte[] byteCommand = new byte[SELECT_IMAGE_LSB_MSB.length+IMAGE_MSB.length];
		System.arraycopy(SELECT_IMAGE_LSB_MSB,0,byteCommand,0,SELECT_IMAGE_LSB_MSB.length);
		
		// The LSB and MSB arrays are both one byte, so the three-byte array is filled either way.
		System.arraycopy(
						(msb ? IMAGE_MSB : IMAGE_LSB),
						0,
						byteCommand,0+SELECT_IMAGE_LSB_MSB.length,
						(msb ? IMAGE_MSB.length : IMAGE_LSB.length));
		return byteCommand;
	}
	
	/**
	 * Ids 1, 3, 4 and 5 assemble an 8-nibble value across chunks, so their buffer and offset are
	 * reset here; the initialise, reset and execution-response ids scan each chunk on its own and
	 * need no buffer.
	 */
	@Override
	/** 受信データを解析する(成功・失敗のみ) */
	protected void analyzeReceiveData(int[] result, int commandId)
					throws PrinterException
	{
		if(commandId == 1)
		{
			mReceiveData = new byte[8];
			mReceiveOffset = 0;
		}
		else if (commandId==3 
			||	commandId==4
			||	commandId==5)
		{
			mReceiveData = new byte[8];
			mReceiveOffset = 0;
		}
		
		Date startTime = new Date();
		// The deadline is fixed once, so each receive is given only the time left; the loop itself
		// ends only when checkPrinterResponse recognises a reply or a call throws.
		long checkTimeCount = startTime.getTime() + mReceiveTimeout;
		long nowTimeCount;
		while(true)
		{
			nowTimeCount = new Date().getTime();
			byte[] resData = mPortManager.receive((int)(checkTimeCount - nowTimeCount));
			if (checkPrinterResponse(result,resData,commandId))
			{
				break;
			}
		}
	}
	
	/**
	 * Id 6 collects a text reply of up to 128 printable bytes, so a fresh buffer and offset are
	 * set up before waiting.
	 */
	@Override
	/** 受信データを解析する(値を返すもの) */
	protected void analyzeReceiveData(ArrayList<String> result, int commandId)
					throws PrinterException
	{
		if(commandId== 6)
		{
			mReceiveData = new byte[128];
			mReceiveOffset = 0;
		}
		
		Date startTime = new Date();
		long checkTimeCount = startTime.getTime() + mReceiveTimeout;
		long nowTimeCount;
		while(true)
		{
			nowTimeCount = new Date().getTime();
			byte[] resData = mPortManager.receive((int)(checkTimeCount - nowTimeCount));
			if (checkPrinterResponse(result,resData,commandId))
			{
				break;
			}
		}
	}
	
	/**
	 * プリンタの応答の確認
	 * @param result プリンタの状態
	 * @param resData プリンタの応答
	 * @param commandId コマンド識別番号
	 * @return 確認結果
	 * @throws PrinterException
	 */
	private boolean checkPrinterResponse(int[] result, byte[] resData, int commandId) throws PrinterException
	{
		// Empty or missing chunks just return false so the caller keeps waiting.
		if ((resData == null) || resData.length==0)
		{
			return false;
		}
		
		byte tmp;
		DataInputStream dis = null;
		boolean flag = false;
		switch(commandId)
		{
			// Any byte 0xB2 anywhere in the chunk counts as the initialise reply; result[0] gets
			// the signed byte value, -78.
			case COMMAND_INITIALIZE_PRINTER:
				flag = false;
				for (int i = 0; i < resData.length; i++)
				{
					tmp = resData[i];
					if((tmp & 0x0ff) == 0x0b2)
					{
						result[0] = tmp;
						flag = true;
					}
				}
				return flag;
			// Any byte 0xB1 counts as the reset reply; result[0] gets the signed byte value, -79.
			case COMMAND_PRINTER_RESET:
				flag = false;
				for (int i = 0; i < resData.length; i++)
				{
					tmp = resData[i];
					if((tmp & 0x0ff) == 0x0b1)
					{
						result[0] = tmp;
						flag = true;
					}
				}
				return flag;
			// Accepts bytes 0x80 to 0x8F whose low nibble equals that of result[0] on entry, so a
			// request number 5 matches 0x85 and result[0] becomes 133; other such bytes are
			// skipped.
			case 2:
				for (int i = 0; i < resData.length; i++)
				{
					tmp = resData[i];
					if ((tmp & 0x0ff) >= 0x080 && (tmp & 0x0ff) <= 0x08f)
					{
						if((result[0] & 0x00F) == (tmp & 0x00F))
						{
							result[0] = tmp & 0x0ff;
							flag = true;
						}
					}
				}
				return flag;
			// Capacity replies: 0x0E starts a value, each byte with high nibble E or F adds its
			// low nibble, 0x1x bytes are ignored, any other byte except 0x00 restarts, and 0x00
			// ends the value only once 8 nibbles are held; a 0x00 with fewer is ignored.
			case 3:
			case 4:
			case 5:
				for (int i = 0; i < resData.length; i++)
				{
					tmp = resData[i];
					if((tmp & 0x0ff) == 0x0e)
					{
						mReceiveOffset = 0;
					}
					else if((tmp & 0x0ff) == 0x000)
					{
						if (mReceiveOffset == 8)
						{
							// The first nibble received is the least significant: stored nibbles
							// 1, 2, 0, 0, 0, 0, 0, 0 give the last buffer byte 0x21 and a result
							// of 33.
							byte[] buf = {
								(byte) ((mReceiveData[7] << 4) + mReceiveData[6]),
								(byte) ((mReceiveData[5] << 4) + mReceiveData[4]),
								(byte) ((mReceiveData[3] << 4) + mReceiveData[2]),
								(byte) ((mReceiveData[1] << 4) + mReceiveData[0])};
							
							try
							{
								dis = new DataInputStream(new ByteArrayInputStream(buf));
								result[0] = dis.readInt();
							}
							catch(IOException e)
							{
								result[0] = 0;
							}
							finally
							{
								if (dis != null)
								{
									try
									{
										dis.close();
									}catch (IOException ex){}
								}
							}
							// Returning here drops any bytes after the terminator in this chunk.
							return true;
						}
					}
					else if(((tmp & 0x0f0) == 0x0f0) || ((tmp & 0x0f0) == 0x0e0))
					{
						mReceiveData[mReceiveOffset++] = (byte) (resData[i] & 0x0f);
					}
					else if((tmp & 0x0f0) == 0x010)
					{
						//nop
					}
					else
					{
						mReceiveOffset = 0;
					}
				}
				return false;
			// Automatic status: a byte with high nibble C restarts the value with its low nibble
			// as the first nibble, each following high-nibble-D byte adds one, 0x1x bytes are
			// ignored, a D byte before any C byte is discarded, and the eighth nibble completes
			// the value without a terminator.
			case 1:
				for (int i = 0; i < resData.length; i++)
				{
					tmp = resData[i];
					if((tmp & 0x0f0) == 0x0c0)
					{
						mReceiveOffset = 0;
						mReceiveData[mReceiveOffset++] = (byte) (resData[i] & 0x0f);
					}
					else if(mReceiveOffset > 0 && (tmp & 0x0f0) == 0x0d0)
					{
						mReceiveData[mReceiveOffset++] = (byte) (resData[i] & 0x0f);
						if (mReceiveOffset == 8)
						{
							// Same nibble order as the capacity replies, decoded into result[0].
							byte[] buf = {
								(byte) ((mReceiveData[7] << 4) + mReceiveData[6]),
								(byte) ((mReceiveData[5] << 4) + mReceiveData[4]),
								(byte) ((mReceiveData[3] << 4) + mReceiveData[2]),
								(byte) ((mReceiveData[1] << 4) + mReceiveData[0])};
								
							try
							{
								dis = new DataInputStream(new ByteArrayInputStream(buf));
								result[0] = dis.readInt();
							}
							catch(IOException e)
							{
								result[0] = 0;
							}
							finally
							{
								if (dis != null)
								{
									try
									{
										dis.close();
									}
									catch (IOException ex){}
								}
							}
							return true;
						}
					}
					else if((tmp & 0x0f0) == 0x010)
					{
						//nop
					}
					else
					{
						mReceiveOffset = 0;
					}
				}
				return false;
		}
		return false;
	}
	
	/**
	 * プリンタの応答の確認
	 * @param result プリンタの状態
	 * @param resData プリンタの応答
	 * @param commandId コマンド識別番号
	 * @return 確認結果
	 * @throws PrinterException
	 */
	private boolean checkPrinterResponse(ArrayList<String> result, byte[] resData, int commandId) throws PrinterException
	{
		if ((resData == null) || resData.length==0)
		{
			return false;
		}
		
		int len = 0;
		byte tmp;
		boolean flag = false;
		switch(commandId)
		{
			// Key code list reply: 0x02 restarts, printable bytes 0x20 to 0x7F are stored, 0x1x
			// bytes are ignored, other bytes restart, and 0x00 ends it.
			case 6:
				for (int i = 0; i < resData.length; i++)
				{
					tmp = resData[i];
					if ((tmp & 0xff) == 0x02)
					{
						mReceiveOffset = 0;
					}
					else if ((tmp & 0xff) == 0x00)
					{
						// Pairs are read from index 1 up to but not including the last stored
						// byte; for stored "@KCKDX", len is 5 and the list gets "KC" and "KD".
						len = mReceiveOffset-1;
						for (int j = 1; j < len; j=j+2)
						{
							result.add(new String(mReceiveData,j,2));
						}
						
						// A single byte 6 is sent back after every completed reply, whether or not
						// it is accepted below.
						byte[] ack = new byte[1];
						ack[0] = 6;
						mPortManager.send(ack,0,1,mSendTimeout);
						
						// Success depends only on the first stored character being '@'; the
						// strings are added to result either way.
						if (mReceiveData[0] == '@')
						{
							flag = true;
						}
						return flag;
					}
					else if ((tmp & 0xff) >= 0x20 && (tmp & 0xff) <= 0x7f)
					{
						mReceiveData[mReceiveOffset++] = resData[i];
					}
					else if((tmp & 0x0f0) == 0x010)
					{
						//nop
					}
					else
					{
						mReceiveOffset = 0;
					}
				}
				return false;
		}
		return false;
	}
	
	@Override
	protected boolean checkImageFileSize(int printImageType, int width, int height)
	{
		// Type 10 uses the stamp limits and type 200 the raster limits; both require each side
		// within its maximum and at least one side within MAX_PRINT_SPAN, so 600 by 500 passes
		// while 600 by 600 fails, and any other type returns false.
		boolean flag = false;
		switch (printImageType)
		{
			case 10:
				flag = true;
				if (width <= REGISTER_STAMP_MAX_WIDTH
					&& height <= REGISTER_STAMP_MAX_HEIGHT
					&& (width <= MAX_PRINT_SPAN
					|| height <= MAX_PRINT_SPAN))
				{
					flag = true;
				}
				else
				{
					flag = false;
				}
				break;
			case 200:
				flag = true;
				if (width <= PRINT_RASTER_BIT_IMAGE_MAX_WIDTH
					&& height <= PRINT_RASTER_BIT_IMAGE_MAX_HEIGHT
					&& (width <= MAX_PRINT_SPAN
					|| height <= MAX_PRINT_SPAN))
				{
					flag = true;
				}
				else
				{
					flag = false;
				}
				break;
		}
		return flag;
	}
	
	@Override
	public void registerLogo(String logoFilePath, int spaceNumber) throws PrinterException
	{
		// Always throws code -1 whatever the arguments, as does unregisterLogo below.
		throw new PrinterException(-1,
									"The port which cannot be used was specified.");
	}
	
	@Override
	public void unregisterLogo(int spaceNumber) throws PrinterException
	{
		throw new PrinterException(-1,
									"The port which cannot be used was specified.");
	}
	
	@Override
	/** ファイル内の[開始タグ]の数を取得する(上限は64個まで) */
	protected int countStyleNum(File sheetFile) throws PrinterException
	{
		// Counts above 64 throw -502, and a negative count from FileUtil is reported as 0.
		int scount = FileUtil.countStyleNum(sheetFile);
		if (scount > 64)
		{
			throw new PrinterException(-502,
		"The number of styles is over 64.");
		}
		return (scount < 0 ? 0 : scount);
	}
	
	/** プリンタのリセット */
	@Override
	public void resetPrinter() throws PrinterException
	{
		//ポートが開かれてなければ処理を行わない
		if (isConnect() == false)
		{
			throw new PrinterException(-12,
					"Port closed.");
		}
		
		// Old received bytes are cleared before the reset so that only a 0xB1 produced after it
		// ends the wait below.
		deleteReceiveData();
		mPortManager.reset(mSendTimeout);
		
		// These three change flags are raised after the reset so the code page, international
		// character set and image bit order are treated as changed.
		mChangeCodePage = true;
		mChangeInternationalCharacter = true;
		mChangeSelectImageLsbMsb = true;
		
		int[] res = new int[1]; //返り値用
		analyzeReceiveData(res,COMMAND_PRINTER_RESET);
	}
	
	/**
	 * 文字コード名の変換
	 * @param charaCodeNumber 文字コード
	 * @return Javaの文字セット名に変換した文字列（未対応の場合は空文字）
	 */
	private String convertCharsetName(int charaCodeNumber)
	{
		// Maps printer code page numbers to Java charset names; any number not listed yields "",
		// which getTextBinaryData turns into error -111.
		String charaCodeName = "";
		switch (charaCodeNumber)
		{
			case  1:
				charaCodeName = "SJIS";
				break;
				
			case  16:
				charaCodeName = "Cp1252";
				break;
				
			case  37:
				charaCodeName = "Cp864";
				break;
				
			case  45:
				charaCodeName = "Cp1250";
				break;
				
			case  46:
				charaCodeName = "Cp1251";
				break;
				
			case  47:
				charaCodeName = "Cp1253";
				break;
				
			case  48:
				charaCodeName = "Cp1254";
				break;
				
			default:
				charaCodeName = "";
				break;
		}
		return charaCodeName;
	}
	
	@Override
	protected boolean checkLogoId(int spaceNumber1, int spaceNumber2)
	{
		boolean valid = false;
		// Both key codes must be within 32 to 126 inclusive; 65 and 66 pass, while 31 for either
		// fails.
		if (spaceNumber1 >= REGISTER_STAMP_MIN_NUM
			&& spaceNumber1 <= REGISTER_STAMP_MAX_NUM
			&& spaceNumber2 >= REGISTER_STAMP_MIN_NUM
			&& spaceNumber2 <= REGISTER_STAMP_MAX_NUM)
		{
			valid = true;
		}
		return valid;
	}
	
	@Override
	protected boolean checkStyleSheetNum(int styleSheetNumber)
	{
		boolean valid = false;
		// Sheet numbers 1 to 4 pass; 0 and 5 fail.
		if (styleSheetNumber >= REGISTER_STYLE_SHEET_MIN_NUM
			&& styleSheetNumber <= REGISTER_STYLE_SHEET_MAX_NUM)
		{
			valid = true;
		}
		return valid;
	}
}
