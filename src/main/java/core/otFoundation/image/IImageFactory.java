package core.otFoundation.image;

/**
 * Creates the platform's images: a mutable image of a size (optionally a copy of another image),
 * a named image, or an image decoded from bytes.
 */
public interface IImageFactory {

	otImage Create(int width, int height, otImage imageToCopy);

	otImage Create(String imagePath);

	otImage Create(byte[] data, int length);
}
