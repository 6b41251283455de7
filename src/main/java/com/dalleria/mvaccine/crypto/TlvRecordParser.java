/*
 * Parses a sequence of tagged records and keeps each recognised record's value in a field.
 * parseRecords reads the outer sequence header and calls parseRecord until the outer content is
 * covered. parseRecord reads a record's header and compares the next bytes with the tag constants
 * in ByteConstants in a fixed order. For the first match it reads an optional boolean and then an
 * octet string. parseRecord returns how many bytes it used, so parseRecords can advance, and a
 * later record with the same tag overwrites the earlier value.
 */
package com.dalleria.mvaccine.crypto;

public final class TlvRecordParser {
   public byte[] publicKey = null;
   public byte[] signature = null;
   /**
    * Set from the constructed field that decodeBoolean returns for the signature record's optional
    * boolean; stays false when that boolean is missing.
    */
   boolean signedFlag = false;
   /**
    * Bytes consumed by the constructor's parseRecords call, counted from its starting offset and
    * including the outer header.
    */
   int totalLength;
   public byte[] sessionId = null;
   /**
    * Built from the key-object record's octet string rather than kept as raw bytes.
    */
   DerPublicKeyReader keyObject = null;
   public byte[] e = null;
   public byte[] p = null;
   public byte[] keyBlob = null;
   public byte[] certificate = null;
   public BerCodec tlvReader = new BerCodec();
   /**
    * Set like signedFlag, but from the key-object record's optional boolean.
    */
   boolean encryptedFlag = false;

   // Reads one record: a sequence header, a tag matched against the known tags, then the value for that tag.
   public int parseRecord(byte[] data, int offset) throws CryptoException {
      TlvElement header = this.tlvReader.decodeSequence(data, offset);
      // pos now sits just after the record header, where the tag is expected.
      int pos = offset + header.length;
      // compareRegions returning 0 means the tag matched. Tags are tried in the order certificate,
      // keyBlob, signature, keyObject, sessionId, publicKey, p, e, and the first match wins.
      int match = this.tlvReader.compareRegions(ByteConstants.certificateTag, 0, data, pos, ByteConstants.certificateTag.length);
      TlvElement element;
      if (match == 0) {
         pos += ByteConstants.certificateTag.length;
         element = this.tlvReader.decodeOctetString(data, pos);
         pos += element.length;
         // Copies the value into a new array owned by this parser.
         this.certificate = new byte[element.value.length];
         System.arraycopy(element.value, 0, this.certificate, 0, element.value.length);
      } else {
         match = this.tlvReader.compareRegions(ByteConstants.keyBlobTag, 0, data, pos, ByteConstants.keyBlobTag.length);
         if (match == 0) {
            pos += ByteConstants.keyBlobTag.length;
            element = this.tlvReader.decodeOctetString(data, pos);
            pos += element.length;
            this.keyBlob = new byte[element.value.length];
            System.arraycopy(element.value, 0, this.keyBlob, 0, element.value.length);
         } else {
            match = this.tlvReader.compareRegions(ByteConstants.signatureTag, 0, data, pos, ByteConstants.signatureTag.length);
            if (match == 0) {
               pos += ByteConstants.signatureTag.length;
               // A byte 1 right after the tag, the BER BOOLEAN tag, marks an optional boolean
               // before the octet string; any other byte means the octet string starts here.
               if (data[pos] == 1) {
                  element = this.tlvReader.decodeBoolean(data, pos);
                  this.signedFlag = element.constructed;
                  pos += element.length;
               }

               element = this.tlvReader.decodeOctetString(data, pos);
               pos += element.length;
               this.signature = new byte[element.value.length];
               System.arraycopy(element.value, 0, this.signature, 0, element.value.length);
            } else {
               match = this.tlvReader.compareRegions(ByteConstants.keyObjectTag, 0, data, pos, ByteConstants.keyObjectTag.length);
               if (match == 0) {
                  pos += ByteConstants.keyObjectTag.length;
                  if (data[pos] == 1) {
                     element = this.tlvReader.decodeBoolean(data, pos);
                     this.encryptedFlag = element.constructed;
                     pos += element.length;
                  }

                  element = this.tlvReader.decodeOctetString(data, pos);
                  pos += element.length;
                  // The value goes to DerPublicKeyReader instead of being copied into a byte
                  // array.
                  this.keyObject = new DerPublicKeyReader(element.value);
               } else {
                  match = this.tlvReader.compareRegions(ByteConstants.sessionIdTag, 0, data, pos, ByteConstants.sessionIdTag.length);
                  if (match == 0) {
                     pos += ByteConstants.sessionIdTag.length;
                     if (data[pos] == 1) {
                        // The boolean is decoded only to step past it, and its value is not kept.
                        TlvElement flag = this.tlvReader.decodeBoolean(data, pos);
                        pos += flag.length;
                     }

                     element = this.tlvReader.decodeOctetString(data, pos);
                     pos += element.length;
                     this.sessionId = new byte[element.value.length];
                     System.arraycopy(element.value, 0, this.sessionId, 0, element.value.length);
                  } else {
                     match = this.tlvReader.compareRegions(ByteConstants.publicKeyTag, 0, data, pos, ByteConstants.publicKeyTag.length);
                     if (match == 0) {
                        pos += ByteConstants.publicKeyTag.length;
                        if (data[pos] == 1) {
                           TlvElement flag = this.tlvReader.decodeBoolean(data, pos);
                           pos += flag.length;
                        }

                        element = this.tlvReader.decodeOctetString(data, pos);
                        pos += element.length;
                        this.publicKey = new byte[element.value.length];
                        System.arraycopy(element.value, 0, this.publicKey, 0, element.value.length);
                     } else {
                        match = this.tlvReader.compareRegions(ByteConstants.pTag, 0, data, pos, ByteConstants.pTag.length);
                        if (match == 0) {
                           pos += ByteConstants.pTag.length;
                           if (data[pos] == 1) {
                              TlvElement flag = this.tlvReader.decodeBoolean(data, pos);
                              pos += flag.length;
                           }

                           element = this.tlvReader.decodeOctetString(data, pos);
                           pos += element.length;
                           this.p = new byte[element.value.length];
                           System.arraycopy(element.value, 0, this.p, 0, element.value.length);
                        } else {
                           match = this.tlvReader.compareRegions(ByteConstants.eTag, 0, data, pos, ByteConstants.eTag.length);
                           if (match == 0) {
                              pos += ByteConstants.eTag.length;
                              if (data[pos] == 1) {
                                 TlvElement flag = this.tlvReader.decodeBoolean(data, pos);
                                 pos += flag.length;
                              }

                              element = this.tlvReader.decodeOctetString(data, pos);
                              pos += element.length;
                              this.e = new byte[element.value.length];
                              System.arraycopy(element.value, 0, this.e, 0, element.value.length);
                           } else {
                              // Unknown tag: skip the whole record content.
                              pos += header.contentLength;
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // For a matched tag this counts header, tag, optional boolean and octet string, which need
      // not equal the record's declared length; for an unknown tag it counts header plus
      // contentLength.
      return pos - offset;
   }

   public TlvRecordParser(byte[] data, int offset) throws CryptoException {
      // Parsing happens at construction, so a malformed input throws out of the constructor.
      this.totalLength = this.parseRecords(data, offset);
   }

   /**
    * Returns the bytes consumed from offset, outer header included.
    */
   public int parseRecords(byte[] data, int offset) throws CryptoException {
      TlvElement header = this.tlvReader.decodeSequence(data, offset);
      int contentSize = header.contentLength;
      int pos = offset + header.length;
      int consumed;

      // As a do-while, it parses at least one record even when the outer content length is 0.
      do {
         pos += this.parseRecord(data, pos);
         if (pos < 0) {
            throw new CryptoException(CryptoSession.unscramble(""));
         }

         consumed = pos - offset;
      } while(consumed < header.length + contentSize);

      return consumed;
   }
}
