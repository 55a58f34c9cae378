/*
 * Talks to a remote server over one TCP connection: it logs in, lists the card devices the server
 * knows, and forwards commands to a card chosen by device ID. Most card requests build a payload
 * with ControlGetProtocol or InteractiveProtocol and wrap it with
 * RemoteProtocolPack.packageProtocolData. getSendData then adds the device header, and sendData or
 * sendDataReBytes writes it and polls for the reply. The socket and its streams are shared fields:
 * loginAndConnect sets them through initSocket and uninstallSocket clears them, and many methods
 * give up with null or a negative value while no socket is set. Replies hold a status at index 14,
 * where card replies count 5 as success, and an optional listener receives status codes and
 * transfer progress.
 */
package com.solnetia.ledcenter3.protocolAndroid;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import java.util.Base64;

/**
 * One instance holds one connection at a time in its fields. Each request is a write followed by a
 * polled read, so requests and replies are paired only by their order on the stream.
 */
final class RemoteConnectProtocol {
   /**
    * Null until initSocket runs and again after uninstallSocket; the null checks that open many
    * methods read this field.
    */
   private Socket socket;
   /**
    * Read by Receive and ReceiveBytes, which poll available() rather than blocking on read.
    */
   private InputStream mInStream;
   /**
    * Requests are written straight to this stream in send.
    */
   private OutputStream mOutStream;
   /**
    * Wraps the same socket output stream; send uses it only to flush.
    */
   private PrintWriter printWriter;
   private BufferedReader bufferedReader;
   private static final int RESULT_ERROR = -1;
   /**
    * Optional; every callback is guarded by a null check, so leaving it unset just silences status
    * and progress reports.
    */
   private OnTcpListener listener;
   /**
    * Connect timeout in milliseconds for initSocket; reads use their own fixed two-second wait
    * instead.
    */
   private int timeout = 3000;

   /**
    * Replaces the listener used by all later calls, including UploadTask; passing null turns the
    * callbacks off.
    */
   public void initListener(OnTcpListener listener) {
      this.listener = listener;
   }

   /**
    * Opens the connection and logs in with a remote-data packet of type 1. Returns the status at
    * index 14 of the reply, or -1 when connecting, sending or reading fails. The connection stays
    * open whatever status comes back, so the caller decides from the returned value whether to go
    * on.
    */
   int loginAndConnect(String ip, int port, String userName, String password) {
      if (!this.initSocket(ip, port)) {
         if (this.listener != null) {
            // A connection failure is reported as status -1 with type 1 before the half-opened
            // socket is released.
            this.listener.onStatus(-1, 1);
         }

         // initSocket leaves a fresh, unconnected Socket in the field on failure; this closes it
         // and sets the field back to null so later calls hit their null checks.
         this.uninstallSocket();
         return -1;
      } else {
         // Strings are encoded with the platform default charset; each length byte counts the
         // field's bytes plus a trailing zero and must fit in one byte. Example: user "ab" and
         // password "xyz" give the nine bytes 3, a, b, 0, 4, x, y, z, 0.
         byte[] userNameBytes = userName.getBytes();
         byte[] passwordBytes = password.getBytes();
         byte[] param = new byte[4 + userNameBytes.length + passwordBytes.length];
         param[0] = (byte)(userNameBytes.length + 1);
         System.arraycopy(userNameBytes, 0, param, 1, userNameBytes.length);
         param[1 + userNameBytes.length] = 0;
         param[2 + userNameBytes.length] = (byte)(passwordBytes.length + 1);
         System.arraycopy(passwordBytes, 0, param, 3 + userNameBytes.length, passwordBytes.length);
         param[3 + userNameBytes.length + passwordBytes.length] = 0;

         try {
            byte[] bytes = RemoteProtocolPack.packageRemoteData(param, (byte)1);
            int[] resultIntArray = this.sendData(bytes);
            // The status sits at index 14, so a reply needs at least 15 values; a read that timed
            // out returns null and also ends here.
            if (resultIntArray == null || resultIntArray.length <= 14) {
               return -1;
            }

            if (this.listener != null) {
               this.listener.onStatus(resultIntArray[14], 1);
            }

            return resultIntArray[14];
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         return -1;
      }
   }

   /**
    * Asks the server for its device list with a type 3 packet and parses the raw reply. Returns
    * null when not connected, on a non-zero status, on a short reply or on any exception. Unlike
    * card replies, success here is status 0.
    */
   List<CardDevice> getDevices() {
      if (this.socket == null) {
         return null;
      } else {
         byte[] param = new byte[]{3};

         try {
            byte[] bytes = RemoteProtocolPack.packageRemoteData(param, (byte)3);
            // sendDataReBytes keeps signed bytes, so the multi-byte fields below are masked with
            // 255.
            byte[] resultIntArray = this.sendDataReBytes(bytes);
            if (resultIntArray != null && resultIntArray.length > 14) {
               int success = resultIntArray[14];
               if (success != 0) {
                  return null;
               }

               // Little-endian 32-bit entry count in bytes 16 to 19; the top byte needs no mask
               // because shifting by 24 drops its sign-extended bits.
               int count = (resultIntArray[16] & 255) + ((resultIntArray[17] & 255) << 8) + ((resultIntArray[18] & 255) << 16) + (resultIntArray[19] << 24);
               List<CardDevice> devices = new ArrayList<>();
               // Offset of the current entry; the first entry starts at byte 20.
               int findex = 20;

               for(int i = 0; i < count; ++i) {
                  CardDevice device = new CardDevice();
                  // Little-endian size of this entry in bytes findex+1 to findex+4, used only to
                  // step to the next entry.
                  int unit = (resultIntArray[1 + findex] & 255) + ((resultIntArray[2 +
                           findex] & 255) << 8) +
                           ((resultIntArray[3 + findex] & 255) << 16) +
                           (resultIntArray[4 + findex] << 24);
                  // The ID length byte counts a trailing zero, hence minus one; the ID bytes start
                  // right after it.
                  int len = (resultIntArray[5 + findex] & 255) - 1;
                  byte[] cardIdArray = new byte[len];
                  System.arraycopy(resultIntArray, 6 + findex, cardIdArray, 0, len);
                  String cardId = new String(cardIdArray);
                  // Points at the last ID byte; the zero after it is at index+1 and the group name
                  // length byte at index+2. Example: with findex 20 and length byte 6, the ID is
                  // bytes 26 to 30 and index is 30.
                  int index = 5 + findex + len;
                  int len2 = (resultIntArray[2 + index] & 255) - 1;
                  byte[] groupNameArray = new byte[len2];
                  System.arraycopy(resultIntArray, 3 + index, groupNameArray, 0, len2);
                  String groupName = new String(groupNameArray);
                  // Skips the group name and its zero to land on the online status byte.
                  // Continuing the example, a group length byte of 4 gives name bytes 33 to 35 and
                  // the status at byte 37.
                  index = 4 + index + len2;
                  byte onlineStatus = resultIntArray[index];
                  device.setDeviceID(cardId);
                  device.setGroupName(groupName);
                  device.setOnlineStatus(onlineStatus);
                  devices.add(device);
                  // Entries lie back to back with 5 bytes outside the counted unit size, so the
                  // next entry starts unit+5 bytes further on.
                  findex += unit + 5;
               }

               // Reported with type 6; the status here is always 0, since any other value returned
               // earlier.
               if (this.listener != null) {
                  this.listener.onStatus(resultIntArray[14], 6);
               }

               return devices;
            }

            return null;
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         return null;
      }
   }

   /**
    * Sends an image to one module of a card as paged foreign data and returns true only if every
    * page reply carried status 5. The base64 argument is a data URL; GIF data is sent as it is,
    * and any other image is decoded and re-encoded as a one-frame GIF first. Pages hold 512 bytes,
    * the first one starting with a 16-byte header, and pages are numbered in groups of 256.
    */
   boolean sendModuleProgramImage(String deviceID, int groupIndex, int moduleid, String base64) {
      // Header placed before the image in the first page; only groupIndex and moduleid come from
      // the arguments, all other bytes are fixed.
      byte[] data = new byte[16];
      data[0] = -122;
      data[5] = (byte)groupIndex;
      data[6] = 1;
      byte[] image = null;
      int mediaType = 1;
      // The offsets fit a data URL such as data:image/png;base64, with a three-letter type: 11
      // characters come before the type and 22 before the payload.
      String extionName = base64.substring(11, base64.indexOf(";"));
      if ("gif".equals(extionName)) {
         mediaType = 1;
      } else {
         mediaType = 4;
      }

      data[7] = 49;
      data[9] = 3;
      data[11] = 1;
      data[12] = (byte)moduleid;

      try {
         // The MIME decoder skips line breaks and other characters outside the base64 alphabet in
         // the payload.
         Base64.Decoder decoder = Base64.getMimeDecoder();
         image = decoder.decode(base64.substring(22));

         for(int i = 0; i < image.length; ++i) {
            if (image[i] < 0) {
               image[i] += 256;
            }
         }

         // Non-gif images are re-encoded as a single-frame gif
         if (mediaType == 4) {
            InputStream in = new ByteArrayInputStream(image);
            BufferedImage bufferedImage = ImageIO.read(in);
            // The GIF is written to temp.gif in the working directory and read back, and each call
            // overwrites that file.
            File file = new File("temp.gif");
            AnimatedGifEncoder animatedGifEncoder = new AnimatedGifEncoder();
            animatedGifEncoder.start("temp.gif");
            animatedGifEncoder.setDelay(1000);
            animatedGifEncoder.addFrame(bufferedImage);
            animatedGifEncoder.finish();
            FileInputStream inputStream = new FileInputStream(file);
            image = new byte[inputStream.available()];
            inputStream.read(image);
            inputStream.close();
         }

         // Page counts include the header. Example: a 1200-byte image gives totalLen 1216, three
         // pages, one group and onePage 3; the first page carries the header and 496 image bytes,
         // the second 512 and the third 192.
         int total = image.length;
         int totalLen = image.length + data.length;
         int pageCount = totalLen / 512;
         if (totalLen % 512 != 0) {
            ++pageCount;
         }

         // Groups of 256 pages, rounded up; onePage is the number of pages in the current group,
         // 256 except when a lone group holds all pages.
         int groupCount = pageCount / 256;
         if (pageCount % 256 != 0) {
            ++groupCount;
         }

         int onePage = 256;
         if (groupCount == 1) {
            onePage = pageCount;
         }

         byte[] dataSend;
         byte[] imageSend;
         // A single-page image is sent whole after the header; otherwise the first page is filled
         // to exactly 512 bytes.
         if (pageCount == 1) {
            dataSend = new byte[totalLen];
            imageSend = new byte[image.length];
            System.arraycopy(image, 0, imageSend, 0, imageSend.length);
         } else {
            dataSend = new byte[512];
            imageSend = new byte[512 - data.length];
            System.arraycopy(image, 0, imageSend, 0, imageSend.length);
         }

         System.arraycopy(data, 0, dataSend, 0, data.length);
         System.arraycopy(imageSend, 0, dataSend, data.length, imageSend.length);
         // The first page is page 0 of the first group, and the last flag is true when more than
         // one group exists. The reply goes through cardPacket so the card status lands at index
         // 14.
         byte[] sendBytes = getSendData(deviceID, (byte)1, RemoteProtocolPack.packageForienData(ControlGetProtocol.packForeignData(dataSend, 0, onePage, true, groupCount - 1 != 0)));
         int[] returndata = cardPacket(this.sendData(sendBytes));
         boolean succ = false;
         if (returndata != null && returndata.length > 14 && returndata[14] == 5) {
            succ = true;
         }

         // Leaves total as the image bytes not yet sent and sendIndex as the next image byte to
         // send.
         total -= dataSend.length - data.length;
         int sendIndex = 512 - data.length;
         int index = 1;
         int groupNo = 1;

         // Stops at the first page whose reply is not status 5, and the method then returns false.
         while(total > 0 && succ) {
            // Later pages carry no header, so each takes up to 512 image bytes; total is
            // recomputed from sendIndex after the page.
            if (total > 512) {
               total = 512;
            }

            byte[] temp = new byte[total];
            System.arraycopy(image, sendIndex, temp, 0, temp.length);
            // Non-zero while groups after the current one remain; this is the flag sent with each
            // page.
            int index_existNext = groupCount - groupNo;
            sendBytes = getSendData(deviceID, (byte)1, RemoteProtocolPack.packageForienData(ControlGetProtocol.packForeignData(temp, index, onePage, true, index_existNext != 0)));
            returndata = cardPacket(this.sendData(sendBytes));
            if (returndata != null && returndata.length > 14 && returndata[14] == 5) {
               succ = true;
            } else {
               succ = false;
            }

            // Page numbers wrap after 255; a new group then starts
            if (++index > 255) {
               if (index_existNext != 0) {
                  ++groupNo;
                  if (groupCount != groupNo) {
                     onePage = 256;
                     index = 0;
                  } else {
                     onePage = pageCount - (groupNo - 1) * 256;
                     index = 0;
                  }
               } else {
                  index = 0;
               }
            }

            sendIndex += temp.length;
            total = image.length - sendIndex;
            if (this.listener != null) {
               // Progress is reported after every page as image bytes sent out of the image
               // length, with type 5.
               this.listener.onTcpProcess(image.length - total, image.length, 5);
            }
         }

         return succ;
      } catch (IOException ex) {
         ex.printStackTrace();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      return false;
   }

   /**
    * Downloads the screen contents of a card as paged raw colour planes, rebuilds them into an
    * image and writes it as PNG to path. Returns 5 when the file exists afterwards. Returns -1
    * otherwise, and also on a missing socket, a short or inconsistent info reply, or any
    * exception.
    */
   int getProgramScreenshot(String deviceID, String path) {
      if (this.socket == null) {
         return -1;
      } else {
         byte cardConnectType = 1;
         FileOutputStream out = null;

         try {
            byte[] sendBytes = getSendData(deviceID, cardConnectType, RemoteProtocolPack.packageProtocolData((byte)112, ControlGetProtocol.getScreenshotDataInfo()));
            int[] returnIntArray = cardPacket(this.sendData(sendBytes));
            Thread.sleep(500L);
            if (returnIntArray == null || returnIntArray.length < 65) {
               return -1;
            }

            // Fields of the info reply are big-endian, and Receive yields values 0 to 255, so no
            // masks are needed. Width is at 53 and 54, height at 55 and 56, the colour mode at 57
            // and the total data size at 59 to 62.
            int screenWidth = (returnIntArray[53] << 8) + returnIntArray[54];
            int screenHeight = (returnIntArray[55] << 8) + returnIntArray[56];
            // The page size byte counts units of 8 bytes, so 128 means 1024-byte pages.
            int pageSize = returnIntArray[58] * 8;
            int colorBit = returnIntArray[57];
            int allSize = (returnIntArray[59] << 24) + (returnIntArray[60] << 16) + (returnIntArray[61] << 8) + returnIntArray[62];
            if (screenWidth <= 0 || screenHeight <= 0 || pageSize <= 0 || allSize < 0) {
               return -1;
            }

            long pixelCount = (long)screenWidth * (long)screenHeight;
            // The pixel count must fit an int array, and allSize must cover the planes the colour
            // mode needs so the decoding below stays inside allData. Modes without a known size
            // pass with a need of 0.
            if (pixelCount > Integer.MAX_VALUE || this.getScreenshotDataSize(colorBit, pixelCount) > (long)allSize) {
               return -1;
            }

            // Example: allSize 3000 with 1024-byte pages needs three requests, numbered 1 to 3.
            int allPageCount = allSize / pageSize;
            if (allSize % pageSize != 0) {
               ++allPageCount;
            }

            byte[] allData = new byte[allSize];
            out = new FileOutputStream(path);
            int readDataIndex = 0;
            int pageNo = 0;

            while(allPageCount - pageNo > 0) {
               ++pageNo;
               sendBytes = getSendData(deviceID, (byte)1, RemoteProtocolPack.packageProtocolData((byte)112, ControlGetProtocol.getScreenshotData(pageNo)));
               // ReceiveBytes already drops a forwarded 15-byte header, so each page reply starts
               // with the card packet.
               byte[] pageBytes = this.sendDataReBytes(sendBytes);
               // A missing or short page reply is skipped without retry and does not advance
               // readDataIndex.
               if (pageBytes != null && pageBytes.length >= 53) {
                  int length = pageBytes.length;
                  // 53 bytes of each reply are not payload; a shorter reply contributes what is
                  // left, and a longer one contributes at most pageSize.
                  if (length < pageSize + 53) {
                     length -= 53;
                  } else {
                     length = pageSize;
                  }

                  // The last page is clipped to the bytes still expected; in the example it takes
                  // 952 of 1024.
                  length = Math.min(length, allSize - readDataIndex);
                  // Payload starts at offset 51 of the reply.
                  System.arraycopy(pageBytes, 51, allData, readDataIndex, length);
                  readDataIndex += length;
                  if (this.listener != null) {
                     this.listener.onTcpProcess(readDataIndex, allSize, 5);
                  }
               }
            }

            int[] pixelsColor = new int[screenWidth * screenHeight];
            // Type 1 is TYPE_INT_RGB; pixels left at 0 come out black, which is what an unknown
            // colour mode produces.
            BufferedImage bufferedImage = new BufferedImage(screenWidth, screenHeight, 1);
            int pixelArrayIndex;
            int red;
            int green;
            int blue;
            int byIndex;
            switch(colorBit) {
            case 3:
               // One bit per pixel, red and green planes
               pixelArrayIndex = (int)((double)pixelsColor.length / 8.0D);

               for(byIndex = 0; byIndex < pixelArrayIndex; ++byIndex) {
                  int[] redColors = this.getByteBitsValues(allData[byIndex]);
                  int[] greenColors = this.getByteBitsValues(allData[pixelArrayIndex + byIndex]);

                  for(int j = 0; j < 8; ++j) {
                     pixelsColor[byIndex * 8 + j] = (new Color(redColors[j], greenColors[j], 0)).getRGB();
                  }
               }
               break;
            case 7:
               // One bit per pixel, red, green and blue planes
               pixelArrayIndex = (int)((double)pixelsColor.length / 8.0D);

               for(byIndex = 0; byIndex < pixelArrayIndex; ++byIndex) {
                  int[] redColors = this.getByteBitsValues(allData[byIndex]);
                  int[] greenColors = this.getByteBitsValues(allData[pixelArrayIndex + byIndex]);
                  int[] blueColors = this.getByteBitsValues(allData[pixelArrayIndex * 2 + byIndex]);

                  for(blue = 0; blue < 8; ++blue) {
                     pixelsColor[byIndex * 8 + blue] = (new Color(redColors[blue], greenColors[blue], blueColors[blue])).getRGB();
                  }
               }
               break;
            default:
               break;
            case 115:
               // One byte per pixel: the red plane fills the first pixelCount bytes and green the
               // next pixelCount, while blue stays 0.
               for(pixelArrayIndex = 0; pixelArrayIndex < pixelsColor.length; ++pixelArrayIndex) {
                  red = allData[pixelArrayIndex] & 255;
                  green = allData[pixelsColor.length + pixelArrayIndex] & 255;
                  blue = 0;
                  pixelsColor[pixelArrayIndex] = (new Color(red, green, blue)).getRGB();
               }
               break;
            case 119:
               // One byte per pixel in three consecutive planes of pixelCount bytes each.
               for(pixelArrayIndex = 0; pixelArrayIndex < pixelsColor.length; ++pixelArrayIndex) {
                  red = allData[pixelArrayIndex] & 255;
                  green = allData[pixelsColor.length + pixelArrayIndex] & 255;
                  blue = allData[pixelsColor.length * 2 + pixelArrayIndex] & 255;
                  pixelsColor[pixelArrayIndex] = (new Color(red, green, blue)).getRGB();
               }
            }

            // byIndex is reused as the running pixel index, advanced in the inner loop header, so
            // pixels are laid out row by row from the top left.
            byIndex = 0;

            for(pixelArrayIndex = 0; pixelArrayIndex < screenHeight; ++pixelArrayIndex) {
               for(int x = 0; x < screenWidth; ++byIndex) {
                  bufferedImage.setRGB(x, pixelArrayIndex, pixelsColor[byIndex]);
                  ++x;
               }
            }

            ImageIO.write(bufferedImage, "png", out);
            // Success is judged by the file existing at path after the write.
            return !(new File(path)).exists() ? -1 : 5;
         } catch (Exception ex) {
            ex.printStackTrace();
         } finally {
            // The stream is closed on every path once it has been opened, including the early
            // returns.
            if (out != null) {
               try {
                  out.close();
                  out = null;
               } catch (IOException closeEx) {
                  closeEx.printStackTrace();
               }
            }

         }

         return -1;
      }
   }

   /**
    * Reads the current program number from the card, then fetches that program's content with a
    * second request. Returns null without a socket, on a status other than 5 or on an exception,
    * including a reply too short to have index 14.
    */
   PlayingProgram getPlayingProgram(String deviceID) {
      if (this.socket == null) {
         return null;
      } else {
         byte cardConnectType = 1;

         try {
            byte[] sendBytes = getSendData(deviceID, cardConnectType, RemoteProtocolPack.packageProtocolData((byte)112, ControlGetProtocol.getProgramNo()));
            int[] resultIntArray = cardPacket(this.sendData(sendBytes));
            if (resultIntArray != null && resultIntArray[14] == 5) {
               // The program number is big-endian in values 38 and 39 of the card reply.
               int programNo = (resultIntArray[38] << 8) + resultIntArray[39];
               String programContent = this.getProgramContent(deviceID, programNo);
               PlayingProgram playingProgram = new PlayingProgram();
               playingProgram.setProgramNo(programNo);
               playingProgram.setProgramContent(programContent);
               return playingProgram;
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         return null;
      }
   }

   /**
    * Fetches the text of one program. Returns null without a socket or after an exception, and an
    * empty string when the card answers with a status other than 5 or a zero length, so callers
    * can tell a failed exchange from an empty program.
    */
   String getProgramContent(String deviceID, int programNo) {
      if (this.socket == null) {
         return null;
      } else {
         byte cardConnectType = 1;

         try {
            byte[] sendBytes = getSendData(deviceID, cardConnectType, RemoteProtocolPack.packageProtocolData((byte)112, ControlGetProtocol.getProgramContent(programNo)));
            byte[] resultIntArray = this.sendDataReBytes(sendBytes);
            // sendDataReBytes already strips the forwarded header, so the status is at index 14
            // here, as after cardPacket.
            if (resultIntArray != null && resultIntArray[14] == 5) {
               // Big-endian content length in bytes 40 and 41, masked because these are signed
               // bytes; the text starts at byte 42 and is decoded as GBK.
               int i = ((resultIntArray[40] & 255) << 8) + (resultIntArray[41] & 255);
               if (i > 0) {
                  byte[] programContentArray = new byte[i];
                  System.arraycopy(resultIntArray, 42, programContentArray, 0, i);
                  return new String(programContentArray, "GBK");
               } else {
                  return "";
               }
            } else {
               return "";
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         return null;
      }
   }

   /**
    * Lists every program: it reads the program count from the card, then sends one content request
    * per program number from 1 upward, each a separate round trip. Returns an empty list when the
    * count reply is not status 5, and null without a socket or on an exception.
    */
   List<PlayingProgram> getMultiProgramContent(String deviceID) {
      if (this.socket == null) {
         return null;
      } else {
         byte cardConnectType = 1;

         try {
            byte[] playingProgram = RemoteProtocolPack.packageProtocolData((byte)112, ControlGetProtocol.getProgramNo());
            byte[] sendBytes = getSendData(deviceID, cardConnectType, playingProgram);
            int[] resultIntArray = cardPacket(this.sendData(sendBytes));
            List<PlayingProgram> result = new ArrayList();
            if (resultIntArray != null && resultIntArray[14] == 5) {
               // The program count is big-endian in values 36 and 37 of the card reply.
               int programCount = (resultIntArray[36] << 8) + resultIntArray[37];

               for(int i = 1; i <= programCount; ++i) {
                  String content = this.getProgramContent(deviceID, i);
                  // A failed content request adds an entry with empty or null content rather than
                  // stopping the loop.
                  result.add(new PlayingProgram(i, content));
               }

               return result;
            } else {
               return result;
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         return null;
      }
   }

   /**
    * Locks or unlocks a card through the server with a type 6 packet and returns the reply status
    * at index 14, or -1. Example: ID "AB" with lock true sends 3, A, B, 0, 1, where the length
    * byte counts the ID plus its zero.
    */
   int lockCard(String deviceID, boolean lock) {
      if (this.socket == null) {
         return -1;
      } else {
         byte[] deviceIDBytes = deviceID.getBytes();
         byte[] param = new byte[deviceIDBytes.length + 3];
         param[0] = (byte)(deviceIDBytes.length + 1);
         System.arraycopy(deviceIDBytes, 0, param, 1, deviceIDBytes.length);
         param[param.length - 2] = 0;
         param[param.length - 1] = (byte)(lock ? 1 : 0);

         try {
            byte[] bytes = RemoteProtocolPack.packageRemoteData(param, (byte)6);
            int[] resultIntArray = this.sendData(bytes);
            if (resultIntArray == null || resultIntArray.length <= 14) {
               return -1;
            }

            if (this.listener != null) {
               this.listener.onStatus(resultIntArray[14], 6);
            }

            return resultIntArray[14];
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         return -1;
      }
   }

   /**
    * Sends a type 2 packet holding the single byte 1 and returns the status at index 14, reported
    * with type 2, or -1.
    */
   public int sendHeartbeatPacket() {
      if (this.socket == null) {
         return -1;
      } else {
         byte[] param = new byte[]{1};

         try {
            byte[] bytes = RemoteProtocolPack.packageRemoteData(param, (byte)2);
            int[] resultIntArray = this.sendData(bytes);
            if (resultIntArray == null || resultIntArray.length <= 14) {
               return -1;
            }

            if (this.listener != null) {
               this.listener.onStatus(resultIntArray[14], 2);
            }

            return resultIntArray[14];
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         return -1;
      }
   }

   /**
    * Forwards a caller-built payload unchanged inside getSendData. The status is read from index
    * 14 of the reply as Receive returns it, without cardPacket, so when the forwarded header is
    * present this is the header's value rather than the card's.
    */
   public int sendPacketData(String deviceID, byte cardConnectType, byte[] dataBytes) {
      if (this.socket == null) {
         return -1;
      } else {
         try {
            byte[] sendBytes = getSendData(deviceID, cardConnectType, dataBytes);
            int[] resultIntArray = this.sendData(sendBytes);
            if (resultIntArray != null && resultIntArray.length > 14) {
               if (this.listener != null) {
                  this.listener.onStatus(resultIntArray[14], 5);
               }

               return resultIntArray[14];
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         return -1;
      }
   }

   /** The card's packet of a send-data reply, without the 15-byte "forwarded" packet that Receive keeps before it. */
   private static int[] cardPacket(int[] reply) {
      // Byte 8 equal to 5 and byte 9 equal to 15 is the same test as response type 3845 in
      // Receive, since 15 * 256 + 5 = 3845. A reply of 15 values or fewer, or one without that
      // header, is returned as it is.
      return reply != null && reply.length > 15 && reply[8] == 5 && reply[9] == 15 ? java.util.Arrays.copyOfRange(reply, 15, reply.length) : reply;
   }

   /**
    * Reads whatever reply is waiting without sending anything, turning any exception into null.
    */
   public int[] receiveData() {
      try {
         int[] result = this.Receive();
         return result;
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * Deletes a file on the card with command 44 and, when the card confirms, restarts the card
    * application and returns the restart status. Returns -1 without a socket, on a failed or short
    * reply, on any exception, or when value 34 of the reply is not 1.
    */
   public int deleteFile(String deviceID, String fileName) {
      if (this.socket == null) {
         return -1;
      } else {
         byte cardConnectType = 1;

         try {
            byte[] fileNameBytes = fileName.getBytes();
            byte[] dataBytes = new byte[1];
            // The name is followed by one zero byte as a terminator.
            byte[] nameData = Utils.concatBytes(fileNameBytes, dataBytes);
            byte[] sendBytes = getSendData(deviceID, cardConnectType, RemoteProtocolPack.packageProtocolData((byte)44, nameData));
            int[] resultIntArray = cardPacket(this.sendData(sendBytes));
            if (resultIntArray != null && resultIntArray.length > 34 && resultIntArray[14] == 5) {
               if (resultIntArray[34] == 1) {
                  byte[] refreshFilesData = InteractiveProtocol.startApp();
                  byte[] refreshBytes = getSendData(deviceID, cardConnectType, RemoteProtocolPack.packageProtocolData((byte)-2, refreshFilesData));
                  int[] resultIntArray1 = cardPacket(this.sendData(refreshBytes));
                  if (resultIntArray1 == null || resultIntArray1.length <= 14) {
                     return -1;
                  }

                  return resultIntArray1[14];
               }

               return -1;
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         return -1;
      }
   }

   /**
    * Asks the card for its remaining user disk space with command 41. Returns -1 without a socket
    * or on an exception, and 0 when the reply is missing or of an unexpected length.
    */
   public long getUserDiscRemainingSpace(String deviceID) {
      if (this.socket == null) {
         return -1L;
      } else {
         byte cardConnectType = 1;

         try {
            byte[] dataBytes = new byte[1];
            dataBytes[0] = 1;
            byte[] bytes = getSendData(deviceID, cardConnectType, RemoteProtocolPack.packageProtocolData((byte)41, dataBytes));
            int[] resultIntArray = cardPacket(this.sendData(bytes));
            if (resultIntArray == null || resultIntArray.length <= 40) {
               return 0L;
            }

            // A 41-value reply carries a little-endian 32-bit size in values 35 to 38, and a
            // 45-value reply a little-endian 64-bit size in values 35 to 42. Example: 0, 16, 0, 0
            // at 35 to 38 give 4096.
            if (resultIntArray.length == 41) {
               return (long)resultIntArray[35] + ((long)resultIntArray[36] << 8) + ((long)resultIntArray[37] << 16) + ((long)resultIntArray[38] << 24);
            }

            if (resultIntArray.length == 45) {
               return (long)resultIntArray[35] + ((long)resultIntArray[36] << 8) + ((long)resultIntArray[37] << 16) + ((long)resultIntArray[38] << 24) + ((long)resultIntArray[39] << 32) + ((long)resultIntArray[40] << 40) + ((long)resultIntArray[41] << 48) + ((long)resultIntArray[42] << 56);
            }

            return 0L;
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         return -1L;
      }
   }

   /**
    * Reads the card's whole file table in batches and returns the entries whose suffix is lpb,
    * with name and length. A failed batch ends the scan, and any exception is rethrown as a
    * RuntimeException rather than turned into null.
    */
   public List<LpbFileInfo> getProgramFileInfos(String deviceID, byte cardConnectType) {
      if (this.socket == null) {
         return null;
      } else {
         List<LpbFileInfo> result = new ArrayList();

         try {
            // Starts with one zero so that entry i begins at 1 + i * 64 once replies are appended;
            // the field offsets below include that extra one.
            int[] fixNames = new int[1];
            int fileNumberIndex = 0;

            // Each file entry is 64 values; the card returns up to 4 entries per request
            int fixNumber = 0;
            do {
               fixNumber = 0;
               byte[] request = new byte[4];
               // Request bytes: the 16-bit index of the first entry wanted, low byte first, then
               // 1; the last byte stays zero.
               request[0] = this.getLowByte(fileNumberIndex);
               request[1] = this.get8HighByte(fileNumberIndex);
               request[2] = 1;
               byte[] returnBytes = getSendData(deviceID, cardConnectType, RemoteProtocolPack.packageProtocolData((byte)40, request));
               int[] resIntArray = cardPacket(this.sendData(returnBytes));
               if (resIntArray != null && resIntArray.length > 14) {
                  // Value 34 equal to 1 marks success, value 35 holds the number of entries in
                  // this batch, and the entries start at value 39.
                  if (resIntArray[34] == 1) {
                     fixNumber = resIntArray[35];
                     int[] resultIntArray = new int[fixNumber * 64];
                     System.arraycopy(resIntArray, 39, resultIntArray, 0, resultIntArray.length);
                     fixNames = Utils.concatInts(fixNames, resultIntArray);
                  }
               }

               // A full batch of 4 means more may follow. Example: 6 files come back as a batch of
               // 4 from index 0 and a batch of 2 from index 4, which ends the loop.
               fileNumberIndex += fixNumber;
            } while(fixNumber == 4);

            // Every entry read is checked, but only lpb ones are kept.
            for(int i = 0; i < fileNumberIndex; ++i) {
               // The suffix is entry bytes 32 to 34 and the name entry bytes 0 to 7, one value per
               // character.
               char[] suffixs = new char[]{(char)fixNames[33 + i * 64], (char)fixNames[34 + i * 64], (char)fixNames[35 + i * 64]};
               String suffix = String.valueOf(suffixs);
               if ("lpb".equals(suffix)) {
                  LpbFileInfo lpbFileInfo = new LpbFileInfo();
                  lpbFileInfo.setSuffix(suffix);
                  char[] fileNameChars = new char[]{(char)fixNames[1 + i * 64], (char)fixNames[2 + i * 64], (char)fixNames[3 + i * 64], (char)fixNames[4 + i * 64], (char)fixNames[5 + i * 64], (char)fixNames[6 + i * 64], (char)fixNames[7 + i * 64], (char)fixNames[8 + i * 64]};
                  lpbFileInfo.setFileName(String.valueOf(fileNameChars));
                  // The file length is little-endian in entry bytes 60 to 63; fixNumber is reused
                  // here only as a scratch value.
                  fixNumber = (fixNames[61 + i * 64] & 255) + ((fixNames[62 + i * 64] & 255) << 8) + ((fixNames[63 + i * 64] & 255) << 16);
                  int fixNumber1 = ((fixNames[64 + i * 64] & 255) << 24) + fixNumber;
                  lpbFileInfo.setFileLength(fixNumber1);
                  result.add(lpbFileInfo);
               }
            }

            return result;
         } catch (Exception ex) {
            throw new RuntimeException("Get card program file error!");
         }
      }
   }

   /**
    * Runs the upload on the calling thread and returns its result: the card's restart status, or
    * -1 on any failure.
    */
   public int uploadMutilFile(String deviceID, String filePath, List<String> filenames, byte cardConnectType, boolean isAppend) {
      UploadTask uploadTask = new UploadTask(deviceID, filePath, filenames, cardConnectType, isAppend);
      return uploadTask.run();
   }

   /**
    * Reads communication data with command 60. The first 15 values are dropped without checking
    * for the forwarded header, and the rest is returned only when its status at index 14 is 5.
    * Otherwise, without a socket, or on any exception including a null reply, null comes back.
    */
   public int[] get_communication_data(String deviceID) {
      if (this.socket == null) {
         return null;
      } else {
         byte cardConnectType = 1;

         try {
            byte[] request = new byte[1];
            request[0] = 1;
            byte[] param = RemoteProtocolPack.packageProtocolData((byte)60, request);
            byte[] dataBytes = getSendData(deviceID, cardConnectType, param);
            int[] resultIntArray = this.sendData(dataBytes);
            int[] result = new int[resultIntArray.length - 15];
            System.arraycopy(resultIntArray, 15, result, 0, resultIntArray.length - 15);
            if (result.length > 14 && result[14] == 5) {
               return result;
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         return null;
      }
   }

   /**
    * Same exchange pattern with command 46 and a one-byte zero request.
    */
   public int[] get_edition_data(String deviceID) {
      if (this.socket == null) {
         return null;
      } else {
         byte cardConnectType = 1;

         try {
            byte[] request = new byte[1];
            byte[] param = RemoteProtocolPack.packageProtocolData((byte)46, request);
            byte[] dataBytes = getSendData(deviceID, cardConnectType, param);
            int[] resultIntArray = this.sendData(dataBytes);
            int[] result = new int[resultIntArray.length - 15];
            System.arraycopy(resultIntArray, 15, result, 0, resultIntArray.length - 15);
            if (result.length > 14 && result[14] == 5) {
               return result;
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         return null;
      }
   }

   /**
    * Reads brightness with command 70 and the request from ControlGetProtocol.get_bright, in the
    * same strip-and-check pattern.
    */
   public int[] get_bright(String deviceID) {
      if (this.socket == null) {
         return null;
      } else {
         byte cardConnectType = 1;

         try {
            byte[] request = ControlGetProtocol.get_bright();
            byte[] param = RemoteProtocolPack.packageProtocolData((byte)70, request);
            byte[] dataBytes = getSendData(deviceID, cardConnectType, param);
            int[] resultIntArray = this.sendData(dataBytes);
            int[] result = new int[resultIntArray.length - 15];
            System.arraycopy(resultIntArray, 15, result, 0, resultIntArray.length - 15);
            if (result.length > 14 && result[14] == 5) {
               return result;
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         return null;
      }
   }

   /**
    * Writes brightness with command 70. On status 5 it returns the value nine places from the end
    * of the card reply; it returns 0 without a socket, on another status or on an exception.
    */
   public int set_bright(String deviceID, int[] dataBytes) {
      if (this.socket == null) {
         return 0;
      } else {
         byte cardConnectType = 1;

         try {
            byte[] request = ControlGetProtocol.set_bright(dataBytes);
            byte[] param = RemoteProtocolPack.packageProtocolData((byte)70, request);
            byte[] bytes = getSendData(deviceID, cardConnectType, param);
            int[] resultIntArray = this.sendData(bytes);
            int[] result = new int[resultIntArray.length - 15];
            System.arraycopy(resultIntArray, 15, result, 0, resultIntArray.length - 15);
            if (result.length > 14 && result[14] == 5) {
               return result[result.length - 9];
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         return 0;
      }
   }

   /**
    * Reads the card clock with command 71 in the same strip-and-check pattern.
    */
   public int[] get_time(String deviceID) {
      if (this.socket == null) {
         return null;
      } else {
         byte cardConnectType = 1;

         try {
            byte[] request = ControlGetProtocol.get_time();
            byte[] param = RemoteProtocolPack.packageProtocolData((byte)71, request);
            byte[] dataBytes = getSendData(deviceID, cardConnectType, param);
            int[] resultIntArray = this.sendData(dataBytes);
            int[] result = new int[resultIntArray.length - 15];
            System.arraycopy(resultIntArray, 15, result, 0, resultIntArray.length - 15);
            if (result.length > 14 && result[14] == 5) {
               return result;
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         return null;
      }
   }

   /**
    * Sets the card clock with command 71; the fields go to ControlGetProtocol.set_time as given,
    * and the result follows the same rule as set_bright.
    */
   public int set_time(String deviceID, int year, int month, int day, int hour, int minute, int second, int weekday, int offsetMinutes) {
      if (this.socket == null) {
         return 0;
      } else {
         byte cardConnectType = 1;

         try {
            byte[] request = ControlGetProtocol.set_time(year, month, day, hour, minute, second, weekday, offsetMinutes);
            byte[] param = RemoteProtocolPack.packageProtocolData((byte)71, request);
            byte[] bytes = getSendData(deviceID, cardConnectType, param);
            int[] resultIntArray = this.sendData(bytes);
            int[] result = new int[resultIntArray.length - 15];
            System.arraycopy(resultIntArray, 15, result, 0, resultIntArray.length - 15);
            if (result.length > 14 && result[14] == 5) {
               return result[result.length - 9];
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         return 0;
      }
   }

   /**
    * Reads the screen switch state with command 118.
    */
   public int[] get_ScreenSwitch(String deviceID) {
      if (this.socket == null) {
         return null;
      } else {
         byte cardConnectType = 1;

         try {
            byte[] request = ControlGetProtocol.getScreenSwitch();
            byte[] param = RemoteProtocolPack.packageProtocolData((byte)118, request);
            byte[] dataBytes = getSendData(deviceID, cardConnectType, param);
            int[] resultIntArray = this.sendData(dataBytes);
            int[] result = new int[resultIntArray.length - 15];
            System.arraycopy(resultIntArray, 15, result, 0, resultIntArray.length - 15);
            if (result.length > 14 && result[14] == 5) {
               return result;
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         return null;
      }
   }

   /**
    * Switches the screen on or off with command 118, returning as set_bright does.
    */
   public int set_ScreenSwitch(String deviceID, boolean on) {
      if (this.socket == null) {
         return 0;
      } else {
         byte cardConnectType = 1;

         try {
            byte[] request = ControlGetProtocol.setScreenSwitch(on);
            byte[] param = RemoteProtocolPack.packageProtocolData((byte)118, request);
            byte[] bytes = getSendData(deviceID, cardConnectType, param);
            int[] resultIntArray = this.sendData(bytes);
            int[] result = new int[resultIntArray.length - 15];
            System.arraycopy(resultIntArray, 15, result, 0, resultIntArray.length - 15);
            if (result.length > 14 && result[14] == 5) {
               return result[result.length - 9];
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         return 0;
      }
   }

   /**
    * Reads the screen-open data with command 69.
    */
   public int[] get_read_screen_open(String deviceID) {
      if (this.socket == null) {
         return null;
      } else {
         byte cardConnectType = 1;

         try {
            byte[] request = ControlGetProtocol.read_screen_open();
            byte[] param = RemoteProtocolPack.packageProtocolData((byte)69, request);
            byte[] dataBytes = getSendData(deviceID, cardConnectType, param);
            int[] resultIntArray = this.sendData(dataBytes);
            int[] result = new int[resultIntArray.length - 15];
            System.arraycopy(resultIntArray, 15, result, 0, resultIntArray.length - 15);
            if (result.length > 14 && result[14] == 5) {
               return result;
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         return null;
      }
   }

   /**
    * Writes screen-open data with command 69; the arguments pass through to
    * ControlGetProtocol.set_screen_open, and the result follows set_bright.
    */
   public int set_screen_open(String deviceID, int offset, int length, int number, int page, int isContinue) {
      if (this.socket == null) {
         return 0;
      } else {
         byte cardConnectType = 1;

         try {
            byte[] request = ControlGetProtocol.set_screen_open(offset, length, number, page, isContinue);
            byte[] param = RemoteProtocolPack.packageProtocolData((byte)69, request);
            byte[] bytes = getSendData(deviceID, cardConnectType, param);
            int[] resultIntArray = this.sendData(bytes);
            int[] result = new int[resultIntArray.length - 15];
            System.arraycopy(resultIntArray, 15, result, 0, resultIntArray.length - 15);
            if (result.length > 14 && result[14] == 5) {
               return result[result.length - 9];
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         return 0;
      }
   }

   /**
    * Reads the program numbers with command 112 and returns the whole card reply;
    * getPlayingProgram and getMultiProgramContent parse the same reply.
    */
   public int[] get_ProgramNo(String deviceID) {
      if (this.socket == null) {
         return null;
      } else {
         byte cardConnectType = 1;

         try {
            byte[] request = ControlGetProtocol.getProgramNo();
            byte[] param = RemoteProtocolPack.packageProtocolData((byte)112, request);
            byte[] dataBytes = getSendData(deviceID, cardConnectType, param);
            int[] resultIntArray = this.sendData(dataBytes);
            int[] result = new int[resultIntArray.length - 15];
            System.arraycopy(resultIntArray, 15, result, 0, resultIntArray.length - 15);
            if (result.length > 14 && result[14] == 5) {
               return result;
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         return null;
      }
   }

   /**
    * Reads sensor number no with command 117 in the same pattern.
    */
   public int[] get_humiture(String deviceID, int no) {
      if (this.socket == null) {
         return null;
      } else {
         byte cardConnectType = 1;

         try {
            byte[] request = ControlGetProtocol.getHumiture(no);
            byte[] param = RemoteProtocolPack.packageProtocolData((byte)117, request);
            byte[] dataBytes = getSendData(deviceID, cardConnectType, param);
            int[] resultIntArray = this.sendData(dataBytes);
            int[] result = new int[resultIntArray.length - 15];
            System.arraycopy(resultIntArray, 15, result, 0, resultIntArray.length - 15);
            if (result.length > 14 && result[14] == 5) {
               return result;
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         return null;
      }
   }

   /**
    * Opens a segmented upload with command -32. No socket check is made; without an open
    * connection the write throws and null is returned.
    */
   public int[] requestFileUpload(String deviceID, int num, File file, String fileName, int segmentLength) {
      byte cardConnectType = 1;

      try {
         byte[] request = InteractiveProtocol.pkgRequestSegmentedUpload(num, file, fileName, segmentLength);
         byte[] param = RemoteProtocolPack.packageProtocolData((byte)-32, request);
         byte[] dataBytes = getSendData(deviceID, cardConnectType, param);
         int[] result = this.sendData(dataBytes);
         int[] resultIntArray = new int[result.length - 15];
         System.arraycopy(result, 15, resultIntArray, 0, result.length - 15);
         if (resultIntArray.length > 14 && resultIntArray[14] == 5) {
            return resultIntArray;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      return null;
   }

   /**
    * Sends one segment with command -32; the arguments go to InteractiveProtocol.packageWriteData
    * unchanged, and a status other than 5 gives null.
    */
   public int[] packageWriteData(String deviceID, byte[] data, int pre, int current, byte[] chindex) {
      byte cardConnectType = 1;

      try {
         byte[] request = InteractiveProtocol.packageWriteData(data, pre, current, chindex);
         byte[] param = RemoteProtocolPack.packageProtocolData((byte)-32, request);
         byte[] dataBytes = getSendData(deviceID, cardConnectType, param);
         int[] result = this.sendData(dataBytes);
         int[] resultIntArray = new int[result.length - 15];
         System.arraycopy(result, 15, resultIntArray, 0, result.length - 15);
         if (resultIntArray.length > 14 && resultIntArray[14] == 5) {
            return resultIntArray;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      return null;
   }

   /**
    * Confirms a segment with command -32 in the same way.
    */
   public int[] packageConfirmData(String deviceID, byte[] data, int pre, int current) {
      byte cardConnectType = 1;

      try {
         byte[] request = InteractiveProtocol.packageConfirmData(data, pre, current);
         byte[] param = RemoteProtocolPack.packageProtocolData((byte)-32, request);
         byte[] dataBytes = getSendData(deviceID, cardConnectType, param);
         int[] result = this.sendData(dataBytes);
         int[] resultIntArray = new int[result.length - 15];
         System.arraycopy(result, 15, resultIntArray, 0, result.length - 15);
         if (resultIntArray.length > 14 && resultIntArray[14] == 5) {
            return resultIntArray;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      return null;
   }

   /**
    * Sends a single zero byte packed by packForeignDataWithSinglePack straight into getSendData,
    * without the packageProtocolData layer, and returns the raw reply including any forwarded
    * header.
    */
   public int[] GetVariableValue(String deviceID) {
      byte cardConnectType = 1;
      byte[] messageT = new byte[1];

      try {
         byte[] packed = ControlGetProtocol.packForeignDataWithSinglePack(messageT);
         byte[] sendBytes = getSendData(deviceID, cardConnectType, packed);
         return this.sendData(sendBytes);
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * Formats the user disk with command 38, the same request UploadTask sends before an upload
    * that does not append.
    */
   public int[] formatUserDisk(String deviceID) {
      if (this.socket == null) {
         return null;
      } else {
         byte cardConnectType = 1;

         try {
            byte[] request = ControlGetProtocol.formatUserDisk();
            byte[] param = RemoteProtocolPack.packageProtocolData((byte)38, request);
            byte[] dataBytes = getSendData(deviceID, cardConnectType, param);
            int[] resultIntArray = this.sendData(dataBytes);
            int[] result = new int[resultIntArray.length - 15];
            System.arraycopy(resultIntArray, 15, result, 0, resultIntArray.length - 15);
            if (result.length > 14 && result[14] == 5) {
               return result;
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         return null;
      }
   }

   /**
    * Restarts the card application with command -2 and returns the card status at index 14
    * whatever it is; 0 is also returned on a short reply or an exception.
    */
   public int restartApp(String deviceID) {
      byte cardConnectType = 1;
      byte[] refreshFilesData = InteractiveProtocol.startApp();

      try {
         byte[] newDataBytes = getSendData(deviceID, cardConnectType, RemoteProtocolPack.packageProtocolData((byte)-2, refreshFilesData));
         int[] resultIntArray = this.sendData(newDataBytes);
         int[] result = new int[resultIntArray.length - 15];
         System.arraycopy(resultIntArray, 15, result, 0, resultIntArray.length - 15);
         if (result.length > 14) {
            return result[14];
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      return 0;
   }

   // Frame: [id length][device id][0][connect type] followed by the connect-type specific payload
   public byte[] getSendData(String deviceID, byte cardConnectType, byte[] dataBytes) {
      // count is the header size: length byte, ID, a zero and the connect type.
      byte[] deviceIDBytes = deviceID.getBytes();
      int count = 3 + deviceIDBytes.length;
      byte[] newDataBytes = null;
      switch(cardConnectType) {
      // Type 1: a little-endian 16-bit length of ID plus payload, then the ID again, then the
      // payload. Example: ID "AB" with 10 payload bytes gives 19 bytes: 3, A, B, 0, 1, 12, 0, A, B
      // and the payload.
      case 1:
         newDataBytes = new byte[count + 2 + deviceIDBytes.length + dataBytes.length];
         // Only the low 16 bits of the length are carried.
         newDataBytes[count] = (byte)(255 & deviceIDBytes.length + dataBytes.length);
         newDataBytes[count + 1] = (byte)((0xff00 & deviceIDBytes.length + dataBytes.length) >> 8 & 255);
         System.arraycopy(deviceIDBytes, 0, newDataBytes, count + 2, deviceIDBytes.length);
         System.arraycopy(dataBytes, 0, newDataBytes, count + 2 + deviceIDBytes.length, dataBytes.length);
         break;
      // Type 2: the ID and payload sit between the bytes -91 and -82 with no length field, and the
      // array size matches exactly.
      case 2:
         newDataBytes = new byte[count + 2 + deviceIDBytes.length + dataBytes.length];
         newDataBytes[count] = -91;
         System.arraycopy(deviceIDBytes, 0, newDataBytes, count + 1, deviceIDBytes.length);
         System.arraycopy(dataBytes, 0, newDataBytes, count + 1 + deviceIDBytes.length, dataBytes.length);
         newDataBytes[count + 1 + deviceIDBytes.length + dataBytes.length] = -82;
      }

      // Any other connect type leaves the array null and this line throws NullPointerException,
      // which the callers' catch blocks turn into their failure value.
      newDataBytes[0] = (byte)(deviceIDBytes.length + 1);
      System.arraycopy(deviceIDBytes, 0, newDataBytes, 1, deviceIDBytes.length);
      newDataBytes[1 + deviceIDBytes.length] = 0;
      newDataBytes[2 + deviceIDBytes.length] = cardConnectType;
      // The whole frame goes out as remote-data type 5.
      byte[] packedDataBytes = RemoteProtocolPack.packageRemoteData(newDataBytes, (byte)5);
      return packedDataBytes;
   }

   /**
    * Creates a new Socket on every call and connects with the timeout. On success the stream
    * fields are set; on any exception false is returned and the unconnected socket stays in the
    * field.
    */
   public boolean initSocket(String ip, int port) {
      this.socket = new Socket();
      InetSocketAddress address = new InetSocketAddress(ip, port);

      try {
         this.socket.connect(address, this.timeout);
         this.mInStream = this.socket.getInputStream();
         this.mOutStream = this.socket.getOutputStream();
         // Autoflushing writer over the same output stream; send uses only its flush.
         this.printWriter = new PrintWriter(this.socket.getOutputStream(), true);
         // The reader decodes UTF-8 and is closed in uninstallSocket.
         this.bufferedReader = new BufferedReader(new InputStreamReader(this.socket.getInputStream(),"UTF-8"));
         return true;
      } catch (IOException ex) {
         ex.printStackTrace();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      return false;
   }

   /**
    * Waits up to about two seconds, checking every 500 ms, for bytes to arrive, then takes what
    * one read returns as the reply. Returns null without a socket or on timeout; a read of fewer
    * than 10 bytes throws when the type is read.
    */
   public int[] Receive() throws Exception {
      if (this.socket == null) {
         return null;
      } else {
         long start = System.currentTimeMillis();
         byte[] buffer = null;

         int available;
         for(available = 0; available == 0; available = this.mInStream.available()) {
            Thread.sleep(500L);
            if (System.currentTimeMillis() - start > 2000L) {
               return null;
            }
         }

         buffer = new byte[available];
         this.mInStream.read(buffer);
         // The response type is little-endian in bytes 8 and 9.
         int responseType = (buffer[9] & 255) << 8;
         responseType += buffer[8] & 255;
         int[] intBuffer;
         // A 15-byte packet of type 3845 with byte 14 equal to 1 is the forwarded packet on its
         // own; the card's packet then follows and is awaited, polling without pauses, for up to
         // two more seconds.
         if (responseType == 3845 && buffer.length == 15 && buffer[14] == 1) {
            start = System.currentTimeMillis();

            for(available = 0; available == 0; available = this.mInStream.available()) {
               if (System.currentTimeMillis() - start > 2000L) {
                  return null;
               }
            }

            byte[] temp = new byte[available];
            this.mInStream.read(temp);
            // The card's packet is appended after the 15-byte packet.
            buffer = Utils.concatBytes(buffer, temp);
            intBuffer = new int[available];

            for(int i = 0; i < temp.length; ++i) {
               intBuffer[i] = temp[i] & 255;
            }
         } else {
            intBuffer = new int[buffer.length];

            for(int i = 0; i < buffer.length; ++i) {
               intBuffer[i] = buffer[i] & 255;
            }
         }

         // The returned array covers the whole buffer as unsigned values 0 to 255, so a forwarded
         // reply keeps its 15-byte packet in front; callers strip it with cardPacket or by
         // dropping 15 values.
         intBuffer = new int[buffer.length];

         for(int i = 0; i < intBuffer.length; ++i) {
            intBuffer[i] = buffer[i] & 255;
         }

         return intBuffer;
      }
   }

   /**
    * Waits like Receive but returns signed bytes and removes the forwarded packet itself. When the
    * first packet has type 3845 and byte 14 equal to 1, only the bytes after its first 15 are
    * returned, taken from the same read or from a second wait of up to two seconds.
    */
   public byte[] ReceiveBytes() throws Exception {
      if (this.socket == null) {
         return null;
      } else {
         long start = System.currentTimeMillis();
         int available;
         int responseType = 0;

         for(available = 0; available == 0; available = this.mInStream.available()) {
            Thread.sleep(500L);
            if (System.currentTimeMillis() - start > 2000L) {
               return null;
            }
         }

         byte[] buffer = new byte[available];
         this.mInStream.read(buffer);
         responseType = (buffer[9] & 255) << 8;
         responseType += buffer[8] & 255;
         if (responseType == 3845 && buffer[14] == 1) {
            if (buffer.length > 15) return java.util.Arrays.copyOfRange(buffer, 15, buffer.length); // came in the same read
            start = System.currentTimeMillis();
            int lenght = 0;

            byte[] tempBuffer;
            for(tempBuffer = null; lenght == 0; lenght = this.mInStream.available()) {
               if (System.currentTimeMillis() - start > 2000L) {
                  return null;
               }
            }

            byte[] temp = new byte[lenght];
            this.mInStream.read(temp);
            tempBuffer = temp;
            return tempBuffer;
         } else {
            return buffer;
         }
      }
   }

   /**
    * Reads until dataSize bytes arrive or the stream ends; bytes not read stay zero, and the
    * running count is printed to standard output.
    */
   public static byte[] readData(InputStream inputStream, int dataSize) throws IOException {
      byte[] retArr = new byte[dataSize];
      int readSize = 0;

      while(readSize < dataSize) {
         int curReadSize = inputStream.read(retArr, readSize, dataSize - readSize);
         if (curReadSize <= 0) {
            break;
         }

         readSize += curReadSize;
         System.out.println(readSize);
      }

      return retArr;
   }

   /**
    * The write goes to the raw stream and the flush through printWriter, which flushes down to the
    * same socket stream.
    */
   public void send(byte[] dataBytes) throws Exception {
      this.mOutStream.write(dataBytes);
      this.printWriter.flush();
   }

   /**
    * One write followed by one polled read; a reply is matched to its request only by order.
    */
   public int[] sendData(byte[] dataBytes) throws Exception {
      this.send(dataBytes);
      return this.Receive();
   }

   /**
    * Same as sendData but returns bytes from ReceiveBytes, already without a forwarded packet.
    */
   public byte[] sendDataReBytes(byte[] dataBytes) throws Exception {
      this.send(dataBytes);
      return this.ReceiveBytes();
   }

   /**
    * Closes the streams and then the socket; the field is set to null only when every close
    * succeeds, and without a socket nothing happens.
    */
   public void uninstallSocket() {
      if (this.socket != null) {
         try {
            if (this.mInStream != null) {
               this.mInStream.close();
            }

            if (this.mOutStream != null) {
               this.mOutStream.close();
            }

            if (this.printWriter != null) {
               this.printWriter.close();
            }

            if (this.bufferedReader != null) {
               this.bufferedReader.close();
            }

            this.socket.close();
            this.socket = null;
         } catch (IOException ex) {
            ex.printStackTrace();
         }

      }
   }

   /**
    * Bits 8 to 15 of the value; example: 300 gives 1.
    */
   private byte get8HighByte(int newDataSendIndex) {
      return (byte)((0xff00 & newDataSendIndex) >> 8 & 255);
   }

   /**
    * Bits 0 to 7 of the value; example: 300 gives 44.
    */
   private byte getLowByte(int newDataSendIndex) {
      return (byte)(255 & newDataSendIndex);
   }

   // Expands a byte into 8 pixel values (0 or 255), most significant bit first
   private int[] getByteBitsValues(byte bIndex) {
      // Example: 160, bits 1010 0000, gives 255, 0, 255, 0, 0, 0, 0, 0.
      int[] result = new int[8];
      result[7] = (bIndex & 1) != 0 ? 255 : 0;
      result[6] = (bIndex & 2) != 0 ? 255 : 0;
      result[5] = (bIndex & 4) != 0 ? 255 : 0;
      result[4] = (bIndex & 8) != 0 ? 255 : 0;
      result[3] = (bIndex & 16) != 0 ? 255 : 0;
      result[2] = (bIndex & 32) != 0 ? 255 : 0;
      result[1] = (bIndex & 64) != 0 ? 255 : 0;
      result[0] = (bIndex & 128) != 0 ? 255 : 0;
      return result;
   }

   /**
    * Minimum data size for a colour mode, checked against allSize before decoding. Example: 64 by
    * 32 pixels in mode 3 need 2048 / 8 * 2 = 512 bytes; unknown modes need 0.
    */
   private long getScreenshotDataSize(int colorBit, long pixelCount) {
      switch(colorBit) {
      case 3:
         return pixelCount / 8L * 2L;
      case 7:
         return pixelCount / 8L * 3L;
      case 115:
         return pixelCount * 2L;
      case 119:
         return pixelCount * 3L;
      default:
         return 0L;
      }
   }

   /**
    * Turns the character code of a digit or lowercase hex letter into its value: 55 gives 7 and 99
    * gives 12; codes outside those ranges give values outside 0 to 15.
    */
   private int transToInt(int data) {
      return data > 57 ? data - 87 : data - 48;
   }

   /**
    * One multi-file upload on the outer connection: an optional disk format, then for each file an
    * open request, 512-byte data requests and a close request with a checksum, then an application
    * restart. Progress counts requests against totalpages, which is computed before sending
    * starts.
    */
   class UploadTask {
      private String deviceID;
      private byte cardConnectType;
      private String filePath;
      private List<String> filenames;
      private boolean append;
      /**
       * Number of progress steps for the whole upload, set in uoloadFiles before any file request.
       */
      private int totalpages;
      /**
       * Type code passed with every status and progress callback of the upload.
       */
      private int socketcurrent = 5;
      /**
       * Steps done so far; raised after each request that succeeds.
       */
      private int currentindex = 0;

      public UploadTask(String deviceID, String filePath, List<String> filenames, byte cardConnectType,
            boolean isAppend) {
         this.deviceID = deviceID;
         this.cardConnectType = cardConnectType;
         this.filePath = filePath;
         this.filenames = filenames;
         this.append = isAppend;
      }

      /**
       * Without append the user disk is formatted first and must report status 5. The result is
       * the restart status; any exception, including failing statuses turned into exceptions,
       * reports -1 with type 5 to the listener and returns -1.
       */
      public int run() {
         try {
            if (RemoteConnectProtocol.this.socket == null) {
               return -1;
            } else {
               byte[] dataBytes;
               byte[] sendBytes;
               int[] resultIntArray;
               int[] result;
               if (this.append) {
                  this.uoloadFiles();
                  return this.restartApp();
               } else {
                  dataBytes = ControlGetProtocol.formatUserDisk();
                  sendBytes = RemoteProtocolPack.packageProtocolData((byte)38, dataBytes);
                  sendBytes = RemoteConnectProtocol.this.getSendData(this.deviceID, this.cardConnectType, sendBytes);
                  resultIntArray = RemoteConnectProtocol.this.sendData(sendBytes);
                  result = new int[resultIntArray.length - 15];
                  System.arraycopy(resultIntArray, 15, result, 0, resultIntArray.length - 15);
                  if (result.length > 14 && result[14] == 5) {
                     this.uoloadFiles();
                     return this.restartApp();
                  } else {
                     // An empty exception routes a failed format into the shared catch block.
                     throw new Exception("");
                  }
               }
            }
         } catch (Exception ex) {
            if (RemoteConnectProtocol.this.listener != null) {
               RemoteConnectProtocol.this.listener.onStatus(-1, this.socketcurrent);
            }

            ex.printStackTrace();
         }

         return -1;
      }

      /**
       * Two passes over the list: the first sizes totalpages, the second sends each file. A file
       * that cannot be opened throws and ends the whole upload.
       */
      private void uoloadFiles() throws FileNotFoundException, IOException, Exception {
         int pageIndex = 0;

         // Pages per file: data blocks of 512 plus open and close, and one for the restart
         int iLen;
         FileInputStream inputStream;
         for(int i = 0; i < this.filenames.size(); ++i) {
            String fileNames = this.filenames.get(i);
            File file = new File(this.filePath, fileNames);
            inputStream = new FileInputStream(file);
            iLen = inputStream.available();
            // Example: files of 1000 and 512 bytes take 2 + 2 and 1 + 2 pages, plus one for the
            // restart, so totalpages is 8.
            int remainLen = iLen % 512;
            int blockLen = iLen / 512;
            if (remainLen != 0) {
               ++blockLen;
            }

            blockLen += 2;
            pageIndex += blockLen;
            inputStream.close();
         }

         ++pageIndex;
         this.totalpages = pageIndex;

         for(int i = 0; i < this.filenames.size(); ++i) {
            String fileNames = this.filenames.get(i);
            File file = new File(this.filePath, fileNames);
            inputStream = new FileInputStream(file);
            iLen = inputStream.available();
            // The whole file is read into memory for the checksum, then reopened so sendFile
            // streams it from the start.
            byte[] fileData = new byte[iLen];
            inputStream.read(fileData, 0, iLen);
            inputStream.close();
            inputStream = new FileInputStream(file);
            try {
               // Each file goes open, data, close in that order; the stream is closed even when
               // open or send fails.
               this.openFile(fileNames, iLen);
               this.sendFile(inputStream);
            } finally {
               inputStream.close();
            }
            this.closeFile(fileData);
         }

      }

      /**
       * Streams the file in chunks of at most 512 bytes with command 50 until available() reports
       * none left, so an empty file sends nothing. A short reply or a status other than 5 throws
       * and ends the upload.
       */
      public void sendFile(FileInputStream inputStream) throws Exception {
         int iLen = inputStream.available();

         for(; iLen > 0; iLen = inputStream.available()) {
            if (iLen > 512) {
               iLen = 512;
            }

            byte[] message = new byte[iLen];
            inputStream.read(message, 0, iLen);
            byte[] dataBytes = InteractiveProtocol.writeFile(message);
            dataBytes = RemoteProtocolPack.packageProtocolData((byte)50, dataBytes);
            dataBytes = RemoteConnectProtocol.this.getSendData(this.deviceID, this.cardConnectType, dataBytes);
            int[] resultIntArray = RemoteConnectProtocol.this.sendData(dataBytes);
            int[] result = new int[resultIntArray.length - 15];
            System.arraycopy(resultIntArray, 15, result, 0, resultIntArray.length - 15);
            if (result.length > 14) {
               if (result[14] != 5) {
                  throw new Exception("");
               }

               if (RemoteConnectProtocol.this.listener != null) {
                  // Progress is reported with the count before this step, then the count is
                  // raised.
                  RemoteConnectProtocol.this.listener.onTcpProcess(this.currentindex, this.totalpages, this.socketcurrent);
               }
               this.currentindex++;
            } else {
               throw new Exception("");
            }
         }

      }

      /**
       * Announces the file name and length to the card with command 48; throws unless the card
       * reply has status 5.
       */
      public void openFile(String fileName, int fileLen) throws Exception {
         byte[] dataBytes = InteractiveProtocol.pkgOpenFileData(fileName, fileLen);
         dataBytes = RemoteProtocolPack.packageProtocolData((byte)48, dataBytes);
         dataBytes = RemoteConnectProtocol.this.getSendData(this.deviceID, this.cardConnectType, dataBytes);
         int[] resultIntArray = RemoteConnectProtocol.this.sendData(dataBytes);
         int[] result = new int[resultIntArray.length - 15];
         System.arraycopy(resultIntArray, 15, result, 0, resultIntArray.length - 15);
         if (result.length <= 14) {
            throw new Exception("");
         } else if (result[14] != 5) {
            throw new Exception("");
         } else {
            if (RemoteConnectProtocol.this.listener != null) {
               RemoteConnectProtocol.this.listener.onTcpProcess(this.currentindex, this.totalpages, this.socketcurrent);
            }
            this.currentindex++;
         }
      }

      /**
       * Finishes the file by sending the checksum with command 51; throws unless the card reply
       * has status 5.
       */
      public void closeFile(byte[] fileData) throws Exception {
         int iSum = 0;

         // Checksum: sum of all unsigned bytes of the file
         int decimalValue;
         for(decimalValue = 0; decimalValue < fileData.length; ++decimalValue) {
            // Example: bytes 255 and 1 sum to 256.
            iSum += fileData[decimalValue] & 255;
         }

         decimalValue = iSum;
         byte[] dataBytes = InteractiveProtocol.closeApp(decimalValue);
         dataBytes = RemoteProtocolPack.packageProtocolData((byte)51, dataBytes);
         dataBytes = RemoteConnectProtocol.this.getSendData(this.deviceID, this.cardConnectType, dataBytes);
         int[] resultIntArray = RemoteConnectProtocol.this.sendData(dataBytes);
         int[] result = new int[resultIntArray.length - 15];
         System.arraycopy(resultIntArray, 15, result, 0, resultIntArray.length - 15);
         if (result.length > 14) {
            if (result[14] != 5) {
               throw new Exception("");
            } else {
               if (RemoteConnectProtocol.this.listener != null) {
                  RemoteConnectProtocol.this.listener.onTcpProcess(this.currentindex, this.totalpages, this.socketcurrent);
               }
               this.currentindex++;
            }
         } else {
            throw new Exception("");
         }
      }

      /**
       * Restarts the card application with command -2 and returns its status; only status 5 counts
       * as a progress step, and a short reply throws.
       */
      public int restartApp() throws Exception {
         byte[] refreshFilesData = InteractiveProtocol.startApp();
         byte[] newDataBytes = RemoteProtocolPack.packageProtocolData((byte)-2, refreshFilesData);
         newDataBytes = RemoteConnectProtocol.this.getSendData(this.deviceID, this.cardConnectType, newDataBytes);
         int[] resultIntArray = RemoteConnectProtocol.this.sendData(newDataBytes);
         int[] result = new int[resultIntArray.length - 15];
         System.arraycopy(resultIntArray, 15, result, 0, resultIntArray.length - 15);
         if (result.length > 14) {
            if (result[14] == 5) {
               if (RemoteConnectProtocol.this.listener != null) {
                  RemoteConnectProtocol.this.listener.onTcpProcess(this.currentindex, this.totalpages, this.socketcurrent);
               }
               this.currentindex++;
            }

            return result[14];
         } else {
            throw new Exception("");
         }
      }
   }

   /**
    * Callbacks from the protocol methods. Type 1 comes from loginAndConnect, 2 from the heartbeat,
    * 6 from getDevices and lockCard, and 5 from sendPacketData, UploadTask and every progress
    * report.
    */
   public interface OnTcpListener {
      /**
       * status is the reply value at index 14, or -1 for a local failure.
       */
      void onStatus(int status, int type);

      /**
       * current and total count bytes for image and screenshot transfers and request steps for
       * uploads.
       */
      void onTcpProcess(int current, int total, int type);
   }
}
