package tutorial;

import android.os.Parcel;
import android.os.Parcelable;

/** A page of the tutorial: its text (a string resource, HTML with placeholders), the colour of the
 *  text, the image (a negative id hides it) and its Italian version, and the image type (1 for an
 *  animation-list drawable, started and stopped with a tap) */
public final class TutorialPage implements Parcelable {
    public final int text;
    public final int textColor;
    public final int image;
    public final int imageItalian;
    public final int imageType;

    public TutorialPage(int text, int textColor, int image, int imageItalian, int imageType) {
        this.text = text;
        this.textColor = textColor;
        this.image = image;
        this.imageItalian = imageItalian;
        this.imageType = imageType;
    }

    /**
     * Reads the five ints in the order writeToParcel writes them. Changing the order on one side
     * alone swaps the fields.
     */
    private TutorialPage(Parcel in) {
        this(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(text);
        dest.writeInt(textColor);
        dest.writeInt(image);
        dest.writeInt(imageItalian);
        dest.writeInt(imageType);
    }

    @Override
    public int describeContents() {
        // Only plain ints are written, so there are no special contents to flag.
        return 0;
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild a page from a Parcel.
     */
    public static final Creator<TutorialPage> CREATOR = new Creator<TutorialPage>() {
        @Override
        public TutorialPage createFromParcel(Parcel in) {
            return new TutorialPage(in);
        }

        @Override
        public TutorialPage[] newArray(int size) {
            return new TutorialPage[size];
        }
    };
}
