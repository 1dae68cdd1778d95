/*
 * Process-wide image cache kept in two pairs of parallel lists: ids matched to images, and hash
 * strings matched to images, each pair linked by index. GetImageForId first tries a bundled named
 * image for a few ids and falls back to the id cache. The constructor registers for LowMemory
 * notifications, and every list is emptied when one arrives. The remaining methods map image ids
 * to record indexes and note icon indexes to ids.
 */
package core.otFoundation.image;

import core.otFoundation.application.otNotificationCenter;

import unnamed.ComparableObject;
import unnamed.IntValue;
import unnamed.MutableString;
import unnamed.Base64Codec;
import unnamed.SortableList;

public class otImageManager extends ComparableObject {

	static otImageManager mInstance;

	/**
	 * Entry i of mLoadedImgs is the image for the IntValue at entry i of mLoadedImgIds, so the two
	 * lists must grow and shrink together.
	 */
	protected SortableList<ComparableObject> mLoadedImgs;
	protected SortableList<ComparableObject> mLoadedImgIds;

	/**
	 * Same pairing: entry i of mImgsForHash belongs to the MutableString hash at entry i of
	 * mImgHash.
	 */
	protected SortableList<ComparableObject> mImgHash;
	protected SortableList<ComparableObject> mImgsForHash;

	public otImageManager() {
		mLoadedImgs = new SortableList<ComparableObject>();
		mLoadedImgIds = new SortableList<ComparableObject>();

		mImgHash = new SortableList<ComparableObject>();
		mImgsForHash = new SortableList<ComparableObject>();

		// Register for memory alerts
		otNotificationCenter.Instance().Register(this, "LowMemory");
	}

	public static otImageManager Instance() {
		if (mInstance == null) {
			mInstance = new otImageManager();
		}

		return mInstance;
	}

	// Named images for known ids, otherwise the cached image for the id
	public otImage GetImageForId(int iId) {
		otImage pRet;

		// Ids 163 and 203 use the approved checkbox, 164 and 204 the unselected one, and 201 and
		// 202 the reading plans button. When the named image is null, the cache is tried.
		switch (iId) {
		case 163:
			pRet = otImage
					.GetNamedImage(new MutableString(
							"common/Approved_Checkbox.png"));
			if (pRet == null) {
				pRet = GetImageForIdFromCache(iId);
			}
			return pRet;
		case 164:
			pRet = otImage
					.GetNamedImage(new MutableString(
							"common/Unselected_Checkbox.png"));
			if (pRet == null) {
				pRet = GetImageForIdFromCache(iId);
			}
			return pRet;
		case 201:
		case 202:
			pRet = otImage
					.GetNamedImage(new MutableString(
							"mainScreen/reading_plans_button.png"));
			if (pRet == null) {
				pRet = GetImageForIdFromCache(iId);
			}
			return pRet;
		case 203:
			pRet = otImage
					.GetNamedImage(new MutableString(
							"common/Approved_Checkbox.png"));
			if (pRet == null) {
				pRet = GetImageForIdFromCache(iId);
			}
			return pRet;
		case 204:
			pRet = otImage
					.GetNamedImage(new MutableString(
							"common/Unselected_Checkbox.png"));
			if (pRet == null) {
				pRet = GetImageForIdFromCache(iId);
			}
			return pRet;
		default:
			break;

		}

		pRet = GetImageForIdFromCache(iId);
		return pRet;
	}

	public otImage GetImageForIdFromCache(int iId) {
		int iNum = mLoadedImgIds.size();
		otImage pRet = null;

		// Linear scan in which the first matching id wins; null means there is no entry.
		for (int i = 0; i < iNum; i++) {
			if (((IntValue) mLoadedImgIds.getAt(i)).value == iId) {
				pRet = (otImage) mLoadedImgs.getAt(i);
				break;
			}
		}

		return pRet;
	}

	public otImage GetImageForHash(String pHash) {
		int iNum = mImgHash.size();
		otImage pRet = null;

		for (int i = 0; i < iNum; i++) {
			// contains is a substring test, so a stored hash that includes pHash also matches. The
			// earliest added match is returned.
			if (ComparableObject.<MutableString> asType(mImgHash.getAt(i),
					MutableString.class).contains(pHash)) {
				pRet = (otImage) mImgsForHash.getAt(i);
				break;
			}
		}

		return pRet;
	}

	public void AddImageForHash_TransferOwnership(String pHash,
			otImage pImgToAdd) {
		// Null arguments are ignored. No check for an existing hash is made, so a repeated hash
		// adds a second pair that lookups never reach.
		if ((pHash != null) && (pImgToAdd != null)) {
			MutableString pHashTemp = new MutableString(pHash);
			mImgHash.add(pHashTemp);

			mImgsForHash.add(pImgToAdd);
		}
	}

	public void Clear() {
		mLoadedImgs.clear();
		mLoadedImgIds.clear();

		mImgHash.clear();
		mImgsForHash.clear();
	}

	@Override
	public void HandleNotification(ComparableObject oSender,
			String oNotification, ComparableObject oInfo) {
		// A LowMemory notification drops every cached image; other notifications go to the base
		// handler.
		if (Base64Codec.compare(oNotification, "LowMemory") == 0) {
			Clear();
		} else {
			super.HandleNotification(oSender, oNotification, oInfo);
		}
	}

	public int GetImgRecordIndexNumberForImageId(int iId) {
		// Ids 100 to 208 map to 1 to 109 in order, except that 177 gives 79 and 178 gives 78. Any
		// other id gives 0; for example, 150 gives 51.
		switch (iId) {
		case 100:
			return 1;
		case 101:
			return 2;
		case 102:
			return 3;
		case 103:
			return 4;
		case 104:
			return 5;
		case 105:
			return 6;
		case 106:
			return 7;
		case 107:
			return 8;
		case 108:
			return 9;
		case 109:
			return 10;
		case 110:
			return 11;
		case 111:
			return 12;
		case 112:
			return 13;
		case 113:
			return 14;
		case 114:
			return 15;
		case 115:
			return 16;
		case 116:
			return 17;
		case 117:
			return 18;
		case 118:
			return 19;
		case 119:
			return 20;
		case 120:
			return 21;
		case 121:
			return 22;
		case 122:
			return 23;
		case 123:
			return 24;
		case 124:
			return 25;
		case 125:
			return 26;
		case 126:
			return 27;
		case 127:
			return 28;
		case 128:
			return 29;
		case 129:
			return 30;
		case 130:
			return 31;
		case 131:
			return 32;
		case 132:
			return 33;
		case 133:
			return 34;
		case 134:
			return 35;
		case 135:
			return 36;
		case 136:
			return 37;
		case 137:
			return 38;
		case 138:
			return 39;
		case 139:
			return 40;
		case 140:
			return 41;
		case 141:
			return 42;
		case 142:
			return 43;
		case 143:
			return 44;
		case 144:
			return 45;
		case 145:
			return 46;
		case 146:
			return 47;
		case 147:
			return 48;
		case 148:
			return 49;
		case 149:
			return 50;
		case 150:
			return 51;
		case 151:
			return 52;
		case 152:
			return 53;
		case 153:
			return 54;
		case 154:
			return 55;
		case 155:
			return 56;
		case 156:
			return 57;
		case 157:
			return 58;
		case 158:
			return 59;
		case 159:
			return 60;
		case 160:
			return 61;
		case 161:
			return 62;
		case 162:
			return 63;
		case 163:
			return 64;
		case 164:
			return 65;
		case 165:
			return 66;
		case 166:
			return 67;
		case 167:
			return 68;
		case 168:
			return 69;
		case 169:
			return 70;
		case 170:
			return 71;
		case 171:
			return 72;
		case 172:
			return 73;
		case 173:
			return 74;
		case 174:
			return 75;
		case 175:
			return 76;
		case 176:
			return 77;
		case 177:
			return 79;
		case 178:
			return 78;
		case 179:
			return 80;
		case 180:
			return 81;
		case 181:
			return 82;
		case 182:
			return 83;
		case 183:
			return 84;
		case 184:
			return 85;
		case 185:
			return 86;
		case 186:
			return 87;
		case 187:
			return 88;
		case 188:
			return 89;
		case 189:
			return 90;
		case 190:
			return 91;
		case 191:
			return 92;
		case 192:
			return 93;
		case 193:
			return 94;
		case 194:
			return 95;
		case 195:
			return 96;
		case 196:
			return 97;
		case 197:
			return 98;
		case 198:
			return 99;
		case 199:
			return 100;
		case 200:
			return 101;
		case 201:
			return 102;
		case 202:
			return 103;
		case 203:
			return 104;
		case 204:
			return 105;
		case 205:
			return 106;
		case 206:
			return 107;
		case 207:
			return 108;
		case 208:
			return 109;
		default:
			return 0;
		}
	}

	public int GetDefaultNoteIconId() {
		// Id 113 is the one GetNoteImageIdAtIndex returns for index 12.
		return 113;
	}

	public int GetNumberOfNoteIcons() {
		return 60;
	}

	public int GetNoteImageIdAtIndex(int iIndex) {
		// Index 0 gives id 100, and index i from 1 up gives 101 + i. So 1 gives 102 and 59, the
		// last of the 60 icons, gives 160; 101 is skipped.
		if (iIndex == 0) {
			return 100;
		} else {
			return 102 + iIndex - 1;
		}
	}
}
