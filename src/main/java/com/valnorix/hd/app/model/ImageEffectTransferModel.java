/*
 * Carries an image editing session between Android components as a Parcelable. It holds the
 * original and effected image URIs, the save file name, and the filter, stamp and stamp placement
 * last applied so that a later edit can resume them. The URIs go through writeParcelable, and the
 * three effect objects go through Java serialization.
 */
package com.valnorix.hd.app.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class ImageEffectTransferModel implements Parcelable {

    public Uri mOriginalImageUri;
    /**
     * 已添加滤镜和贴纸的原图
     */
    public Uri mEffectedImageUri;

    /**
     * 保存文件的名称
     */
    public String mSavefileName;

    /**
     * 保存上次图片编辑应用的效果（用户再次编辑可以继续使用）
     * filter
     */
    public ImageEffectFilterModel mCurrentFilter = null;

    /**
     * 保存上次图片编辑应用的效果（用户再次编辑可以继续使用）
     * stamp
     */
    public ImageEffectStampModel mCurrentStamp = null;

    /**
     * 保存上次图片编辑应用的效果（用户再次编辑可以继续使用）
     * stampRef
     */
    public ImageEffectStampReferences mCurrentStampRef = null;

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel field for field. Swapping
        // two lines would feed one field's data into another.
        dest.writeParcelable(this.mOriginalImageUri, flags);
        dest.writeParcelable(this.mEffectedImageUri, flags);
        dest.writeString(this.mSavefileName);
        dest.writeSerializable(this.mCurrentFilter);
        dest.writeSerializable(this.mCurrentStamp);
        dest.writeSerializable(this.mCurrentStampRef);
    }

    public static final Parcelable.Creator<ImageEffectTransferModel> CREATOR = new Parcelable.Creator<ImageEffectTransferModel>() {
        @Override
        public ImageEffectTransferModel createFromParcel(Parcel source) {
            ImageEffectTransferModel model = new ImageEffectTransferModel();
            // Uri's class loader is passed so the framework can recreate the Uri. Fields written
            // as null come back as null, and the casts below accept null.
            model.mOriginalImageUri = source.readParcelable(Uri.class.getClassLoader());
            model.mEffectedImageUri = source.readParcelable(Uri.class.getClassLoader());
            model.mSavefileName = source.readString();
            model.mCurrentFilter = (ImageEffectFilterModel) source.readSerializable();
            model.mCurrentStamp = (ImageEffectStampModel) source.readSerializable();
            model.mCurrentStampRef = (ImageEffectStampReferences) source.readSerializable();
            return model;
        }

        @Override
        public ImageEffectTransferModel[] newArray(int size) {
            return new ImageEffectTransferModel[size];
        }
    };

}
