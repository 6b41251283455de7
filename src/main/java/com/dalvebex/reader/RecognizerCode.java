/*
 * Shared enums for the recognizer: camera facing, result codes with fixed integers, and message
 * identifiers.
 */
package com.dalvebex.reader;

/**
 * 인식 Module 에서 사용하는 공용 데이터 구조 Class
 */
public class RecognizerCode {

  /**
   * @enum 카메라 제어 기기의 Facing 을 정의한다.
   */
  public enum CameraFacingEnum {
    CAMERA_FACING_NONE,
    CAMERA_FACING_BACK,
    CAMERA_FACING_FRONT
  }

  /**
   * getValue returns the fixed number, not the ordinal. OK is 0 and every failure is negative, so
   * reordering the constants does not change their values.
   */
  public enum CocException {
    OK(0),
    ERR_FAILED_WITH_UNKNOWN(-1000),
    ERR_FAILED_LICENSE(-999),
    ERR_FAILED_COVERAGE(-998),
    ERR_EXPIRED(-1),
    ERR_NO_MODEL_FILES(-2),
    ERR_FAILED_TO_LOAD_MODEL(-3),
    ERR_NO_IMAGE(-4),
    ERR_FAILED_TO_DETECT_CARD(-5),
    ERR_FAILED_TO_DETECT_SCAN(-6),
    ERR_UNAVAIL(-7),
    ERR_NOT_INIT(-8),
    ERR_ALREADY_INUSE(-9);

    private final int enumNmber;

    CocException(int number) {
      enumNmber = number;
    }

    public int getValue() {
      return enumNmber;
    }
  }

  /**
   * These constants carry no explicit value, so anything that relies on ordinal() would shift if
   * they were reordered.
   */
  public enum MessageCode {
    IDMSG001,
    IDMSG002,
    IDMSG003,
    IDMSG004,
    IDMSG005,
    IDMSG006,
    IDMSG007,
    IDMSG008,
    PPMSG001,
    PPMSG002,
    PPMSG003,
    PPMSG004,
    PPMSG005,
    PPMSG006,
    PPMSG007,
    PPMSG008,
  }
}
