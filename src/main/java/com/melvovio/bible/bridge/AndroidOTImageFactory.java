package com.melvovio.bible.bridge;

import quabevio.melvovio.bridge.graphics.AndroidImage;

import core.otFoundation.image.IImageFactory;
import core.otFoundation.image.otImage;

/**
 * The engine's image factory on Android: each image is an AndroidImage over a Bitmap.
 */
public class AndroidOTImageFactory implements IImageFactory {

  @Override
  public otImage Create(int width, int height, otImage imageToCopy) {
    return new AndroidImage(width, height, imageToCopy);
  }

  @Override
  public otImage Create(String imagePath) {
    return new AndroidImage(imagePath);
  }

  @Override
  public otImage Create(byte[] data, int length) {
    return new AndroidImage(data, length);
  }
}
