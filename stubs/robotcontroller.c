/*
 * A stand-in for the robot controller board and its USB link; the board is a device and is not
 * rebuilt here. It implements the natives of robotcontroller.Controller, LCD and Motor through
 * JNI against a board simulated in memory. Each act on the board prints one "board: " line
 * through Java's System.err.println. Analog and encoder readings come from the file named by the
 * environment variable ROBOT_SENSORS, read afresh at each call: lines "adc PORT VALUE" and
 * "encoder PORT COUNT"; a port not listed reads 0.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define ARAM_SIZE	65536
#define EEPROM_SIZE	8192
#define EEPROM_WIDTH	16	/* address width in bits */
#define USB_CHIP_REV	1
#define ADC_NUMPORTS	32
#define ENC_NUMPORTS	8
#define SERVO_NUMPORTS	4
#define NUM_MOTORS	64
#define LCD_ROWS	4
#define LCD_COLS	40

static unsigned char aram[ARAM_SIZE], eeprom[EEPROM_SIZE];
static int motor_speed[NUM_MOTORS];
static int servo_on[SERVO_NUMPORTS], servo_pulse[SERVO_NUMPORTS];
static int enc_on, enc_p1[ENC_NUMPORTS], enc_p2[ENC_NUMPORTS], enc_base[ENC_NUMPORTS];
static char lcd[LCD_ROWS][LCD_COLS];
static int lcd_row, lcd_col;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	memset(lcd, ' ', sizeof lcd);
	return JNI_VERSION_1_8;
}

/* Prints "board: " and the message through System.err.println, so Java's System.setErr sees it. */
static void report(JNIEnv *env, const char *fmt, ...)
{
	char line[512] = "board: ";
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(line + 7, sizeof line - 7, fmt, ap);
	va_end(ap);
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jobject err = (*env)->GetStaticObjectField(env, sys,
		(*env)->GetStaticFieldID(env, sys, "err", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, err), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, err, println, (*env)->NewStringUTF(env, line));
}

/* Throws ControllerError when a number is outside 0..limit-1; returns nonzero if it threw. */
static int out_of_range(JNIEnv *env, jint n, int limit, const char *what)
{
	char msg[80];
	if (n >= 0 && n < limit) return 0;
	snprintf(msg, sizeof msg, "%s %d out of range", what, n);
	(*env)->ThrowNew(env, (*env)->FindClass(env, "robotcontroller/ControllerError"), msg);
	return 1;
}

/* Reads the sensor file's values of one kind ("adc" or "encoder"); a port not listed reads 0. */
static void read_sensors(const char *kind, int *values, int numPorts)
{
	const char *name = getenv("ROBOT_SENSORS");
	char line[128], k[16];
	int port, value;
	FILE *f;
	memset(values, 0, numPorts * sizeof *values);
	if (name == NULL || (f = fopen(name, "r")) == NULL) return;
	while (fgets(line, sizeof line, f))
		if (sscanf(line, "%15s %d %d", k, &port, &value) == 3
		    && !strcmp(k, kind) && port >= 0 && port < numPorts) values[port] = value;
	fclose(f);
}

/* Fills at most limit bytes of the array, each value less its base; gives how many it filled. */
static jint fill_bytes(JNIEnv *env, jbyteArray array, const int *value, const int *base, int limit)
{
	jbyte b[ADC_NUMPORTS];
	int i, n = (*env)->GetArrayLength(env, array);
	if (n > limit) n = limit;
	for (i = 0; i < n; i++) b[i] = (jbyte) (value[i] - (base ? base[i] : 0));
	(*env)->SetByteArrayRegion(env, array, 0, n, b);
	return n;
}

static void memory(JNIEnv *env, unsigned char *mem, int size, const char *name,
	jint address, jint n, jbyteArray bytes, int write)
{
	if (out_of_range(env, address, size, "address")
	    || out_of_range(env, n, size - address + 1, "length")
	    || out_of_range(env, n, (*env)->GetArrayLength(env, bytes) + 1, "length")) return;
	if (write) {
		(*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *) mem + address);
		report(env, "%s write %d bytes at 0x%04x", name, n, address);
	} else
		(*env)->SetByteArrayRegion(env, bytes, 0, n, (jbyte *) mem + address);
}

JNIEXPORT void JNICALL Java_robotcontroller_Controller_usb_1init(JNIEnv *env, jobject o)
{
	report(env, "usb init");
}

JNIEXPORT void JNICALL Java_robotcontroller_Controller_usb_1renumerate(JNIEnv *env, jobject o)
{
	report(env, "usb renumerate");
}

JNIEXPORT void JNICALL Java_robotcontroller_Controller_aram_1read(JNIEnv *env, jobject o, jint a, jint n, jbyteArray b)
{
	memory(env, aram, ARAM_SIZE, "aram", a, n, b, 0);
}

JNIEXPORT void JNICALL Java_robotcontroller_Controller_aram_1write(JNIEnv *env, jobject o, jint a, jint n, jbyteArray b)
{
	memory(env, aram, ARAM_SIZE, "aram", a, n, b, 1);
}

JNIEXPORT void JNICALL Java_robotcontroller_Controller_eeprom_1read(JNIEnv *env, jobject o, jint a, jint n, jbyteArray b)
{
	memory(env, eeprom, EEPROM_SIZE, "eeprom", a, n, b, 0);
}

JNIEXPORT void JNICALL Java_robotcontroller_Controller_eeprom_1write(JNIEnv *env, jobject o, jint a, jint n, jbyteArray b)
{
	memory(env, eeprom, EEPROM_SIZE, "eeprom", a, n, b, 1);
}

JNIEXPORT jint JNICALL Java_robotcontroller_Controller_get_1eeprom_1width(JNIEnv *env, jobject o)
{
	return EEPROM_WIDTH;
}

JNIEXPORT jint JNICALL Java_robotcontroller_Controller_get_1usb_1chip_1rev(JNIEnv *env, jobject o)
{
	return USB_CHIP_REV;
}

JNIEXPORT jint JNICALL Java_robotcontroller_Controller_adc_1get_1values(JNIEnv *env, jobject o, jbyteArray values)
{
	int adc[ADC_NUMPORTS];
	read_sensors("adc", adc, ADC_NUMPORTS);
	return fill_bytes(env, values, adc, NULL, ADC_NUMPORTS);
}

JNIEXPORT void JNICALL Java_robotcontroller_Controller_encoder_1get_1counts(JNIEnv *env, jobject o, jbyteArray counts)
{
	int enc[ENC_NUMPORTS];
	read_sensors("encoder", enc, ENC_NUMPORTS);
	fill_bytes(env, counts, enc, enc_base, ENC_NUMPORTS);
}

JNIEXPORT void JNICALL Java_robotcontroller_Controller_encoder_1reset_1count(JNIEnv *env, jobject o, jint port)
{
	int enc[ENC_NUMPORTS];
	if (out_of_range(env, port, ENC_NUMPORTS, "encoder port")) return;
	read_sensors("encoder", enc, ENC_NUMPORTS);
	enc_base[port] = enc[port];
	report(env, "encoder %d reset", port);
}

JNIEXPORT void JNICALL Java_robotcontroller_Controller_encoder_1reset_1counts(JNIEnv *env, jobject o)
{
	read_sensors("encoder", enc_base, ENC_NUMPORTS);
	report(env, "encoders reset");
}

JNIEXPORT void JNICALL Java_robotcontroller_Controller_encoder_1enable_1all(JNIEnv *env, jobject o, jint on)
{
	enc_on = on;
	report(env, "encoders %s", on ? "on" : "off");
}

JNIEXPORT void JNICALL Java_robotcontroller_Controller_encoder_1configure(JNIEnv *env, jobject o, jint port, jint p1, jint p2)
{
	if (out_of_range(env, port, ENC_NUMPORTS, "encoder port")) return;
	enc_p1[port] = p1;
	enc_p2[port] = p2;
	report(env, "encoder %d configure %d %d", port, p1, p2);
}

JNIEXPORT void JNICALL Java_robotcontroller_Controller_servo_1enable_1port(JNIEnv *env, jobject o, jint port, jint on)
{
	if (out_of_range(env, port, SERVO_NUMPORTS, "servo port")) return;
	servo_on[port] = on;
	report(env, "servo %d %s", port, on ? "on" : "off");
}

JNIEXPORT void JNICALL Java_robotcontroller_Controller_servo_1set_1port(JNIEnv *env, jobject o, jint port, jint pulse)
{
	if (out_of_range(env, port, SERVO_NUMPORTS, "servo port")) return;
	servo_pulse[port] = pulse;
	report(env, "servo %d pulse %d", port, pulse);
}

JNIEXPORT void JNICALL Java_robotcontroller_Controller_set_1motor_1vec(JNIEnv *env, jobject o, jint speed, jbyteArray vector)
{
	char list[NUM_MOTORS * 4 + 1] = "";
	int i, j, n = (*env)->GetArrayLength(env, vector);
	jbyte *v = (*env)->GetByteArrayElements(env, vector, NULL);
	for (i = 0; i < n; i++)
		for (j = 0; j < 8; j++)
			if (v[i] & (1 << j)) {
				if (out_of_range(env, 8 * i + j, NUM_MOTORS, "motor")) goto done;
				motor_speed[8 * i + j] = speed;
				sprintf(list + strlen(list), " %d", 8 * i + j);
			}
	report(env, "motors%s speed %d", list, speed);
done:
	(*env)->ReleaseByteArrayElements(env, vector, v, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_robotcontroller_Motor_setSpeed(JNIEnv *env, jclass c, jint port, jint speed)
{
	if (out_of_range(env, port, NUM_MOTORS, "motor")) return;
	motor_speed[port] = speed;
	report(env, "motor %d speed %d", port, speed);
}

JNIEXPORT void JNICALL Java_robotcontroller_Motor_setMotorPair(JNIEnv *env, jclass c, jint left, jint right, jint speed)
{
	if (out_of_range(env, left, NUM_MOTORS, "motor") || out_of_range(env, right, NUM_MOTORS, "motor")) return;
	motor_speed[left] = motor_speed[right] = speed;
	report(env, "motors %d %d speed %d", left, right, speed);
}

JNIEXPORT void JNICALL Java_robotcontroller_Motor_stopAll(JNIEnv *env, jclass c)
{
	memset(motor_speed, 0, sizeof motor_speed);
	report(env, "all motors stopped");
}

/* Reports an LCD line as it now reads, without its trailing blanks. */
static void show_line(JNIEnv *env, int row)
{
	int n = LCD_COLS;
	while (n > 0 && lcd[row][n - 1] == ' ') n--;
	report(env, "lcd %d: %.*s", row, n, lcd[row]);
}

/* Writes text from the column on; what is past the edge is dropped. Gives the column after it. */
static int put_text(JNIEnv *env, int row, int col, jstring text)
{
	const char *s = (*env)->GetStringUTFChars(env, text, NULL);
	const char *p;
	for (p = s; *p; p++, col++)
		if (col >= 0 && col < LCD_COLS) lcd[row][col] = *p;
	(*env)->ReleaseStringUTFChars(env, text, s);
	return col;
}

JNIEXPORT void JNICALL Java_robotcontroller_LCD_clear(JNIEnv *env, jobject o)
{
	memset(lcd, ' ', sizeof lcd);
	lcd_row = lcd_col = 0;
	report(env, "lcd clear");
}

JNIEXPORT void JNICALL Java_robotcontroller_LCD_writeLine(JNIEnv *env, jobject o, jint line, jstring msg)
{
	if (line < 0 || line >= LCD_ROWS) return;
	memset(lcd[line], ' ', LCD_COLS);
	put_text(env, line, 0, msg);
	show_line(env, line);
}

JNIEXPORT void JNICALL Java_robotcontroller_LCD_setCursor(JNIEnv *env, jobject o, jint row, jint col)
{
	lcd_row = row;
	lcd_col = col;
	if (row >= 0 && row < LCD_ROWS) show_line(env, row);
}

JNIEXPORT void JNICALL Java_robotcontroller_LCD_writeString(JNIEnv *env, jobject o, jstring msg)
{
	if (lcd_row < 0 || lcd_row >= LCD_ROWS) return;
	lcd_col = put_text(env, lcd_row, lcd_col, msg);
	show_line(env, lcd_row);
}
