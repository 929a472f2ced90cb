/*
 * Asks an ordered list of image header parsers, one at a time, for an image's orientation or type
 * and returns the first real answer. A parser's "no answer" is -1 for orientation and UNKNOWN for
 * type. The two stream methods wrap a stream that can't mark in a MarkableInputStream, mark it
 * once, and reset it after each parser so that every parser starts reading at the same position.
 * The buffer method hands the same ByteBuffer to each parser in turn. A null input returns the
 * no-answer value without asking any parser.
 */
package com.bumptech.glide.load;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import pool.ByteArrayPool;

import stream.MarkableInputStream;

public abstract class a_2 {
  public static int a(List<ImageHeaderParser> parsers, InputStream is,
      ByteArrayPool byteArrayPool) throws IOException {
    if (is == null) {
      return -1;
    }

    if (!is.markSupported()) {
      is = new MarkableInputStream(is, byteArrayPool);
    }

    // By the InputStream contract, reset may fail if a parser reads more than this 5 MB limit past
    // the mark.
    is.mark(MARK_POSITION);
    final int parserCount = parsers.size();
    for (int i = 0; i < parserCount; i++) {
      final ImageHeaderParser parser = parsers.get(i);
      final int orientation;
      try {
        orientation = parser.getOrientation(is, byteArrayPool);
      } finally {
        // Resetting in finally puts the stream back even when a parser throws, though the
        // exception still leaves this method.
        is.reset();
      }
      // -1 means this parser could not tell, so the loop moves on to the next one; if none
      // answers, the method returns -1.
      if (orientation != -1) {
        return orientation;
      }
    }

    return -1;
  }

  // 5mb.
  private static final int MARK_POSITION = 5 * 1024 * 1024;

  public static ImageHeaderParser.ImageType b(List<ImageHeaderParser> parsers,
      InputStream is, ByteArrayPool byteArrayPool) throws IOException {
    if (is == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }

    if (!is.markSupported()) {
      is = new MarkableInputStream(is, byteArrayPool);
    }

    is.mark(MARK_POSITION);
    final int parserCount = parsers.size();
    for (int i = 0; i < parserCount; i++) {
      final ImageHeaderParser parser = parsers.get(i);
      final ImageHeaderParser.ImageType type;
      try {
        type = parser.getType(is);
      } finally {
        is.reset();
      }
      // UNKNOWN means this parser does not recognise the header, so the next parser gets the reset
      // stream.
      if (type != ImageHeaderParser.ImageType.UNKNOWN) {
        return type;
      }
    }

    return ImageHeaderParser.ImageType.UNKNOWN;
  }

  public static ImageHeaderParser.ImageType c(List<ImageHeaderParser> parsers,
      ByteBuffer buffer) throws IOException {
    if (buffer == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }

    final int parserCount = parsers.size();
    for (int i = 0; i < parserCount; i++) {
      final ImageHeaderParser parser = parsers.get(i);
      final ImageHeaderParser.ImageType type = parser.getType(buffer);
      if (type != ImageHeaderParser.ImageType.UNKNOWN) {
        return type;
      }
    }

    return ImageHeaderParser.ImageType.UNKNOWN;
  }
}
