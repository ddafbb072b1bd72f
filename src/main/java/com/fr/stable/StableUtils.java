package com.fr.stable;

import com.fr.invoke.ClassFactory;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.collections.map.IntMap;
import com.fr.stable.collections.map.ObjectIntMap;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorProviderContext;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.freehep.graphicsio.swf.SWFGraphics2D;

/**
 * Stable的工具包，与BArrays和ArrayUtils等包不同的是，都是静态的
 */
public class StableUtils implements Serializable{
	
	public final static String RESOURCE_ENCODER = "UTF-8";

	/**
	 * Static, shared by every caller and thread. transient has no effect on static fields.
	 */
	private static transient IntMap<String> TEMP_ABC_COLUMN_MAP = new IntMap<String>();

	private static transient ObjectIntMap<String> TEMP_INT_COLUMN_MAP = new ObjectIntMap<String>();

	private static final char[] DIGITS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O',
			'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

	/**
	 * Constructor.
	 */
	private StableUtils()  {
	}

	/**
	 * 校验设计器版本号
	 *
	 * @param version
	 * @return
	 */
	public static boolean checkDesignerActive(String version) {
		return CommonUtils.checkDesignerActive(version);
	}

	/**
	 * 根据路径返回字符串组
	 *
	 * @param path
	 * @return
	 */
	public static String[] pathSplit(String path) {
		return CommonUtils.pathSplit(path);
	}

	/**
	 * 字串之间的连接, 用于以某个分隔符隔开的字符串的产生
	 *
	 * @param collection 字串
	 * @param separator  分隔符
	 * @return 连接后的字符串
	 */
	public static String join(Collection collection, String separator) {
		return CommonUtils.join(collection, separator);
	}

	public static String join(Object[] array, String separator) {
		return CommonUtils.join(array, separator);
	}

	public static String join(Object[] array) {
		return CommonUtils.join(array);
	}


	/**
	 * 把Double转换为String
	 *
	 * @param d d
	 * @return 字符串表示
	 */
	public static String doubleToString(double d) {
		return CommonUtils.doubleToString(d);
	}

	/**
	 * 把数字类型转换为字符串
	 *
	 * @param number number
	 * @return 字符串表示
	 */
	public static String convertNumberStringToString(Number number) {
		return CommonUtils.convertNumberStringToString(number);
	}

	/**
	 * 处理可能出现的无穷大的数
	 *
	 * @param value
	 * @return
	 */
	public static String checkInfinity(Object value) {
		return CommonUtils.checkInfinity(value);
	}

	public static String checkInfinity(double value) {
		return CommonUtils.checkInfinity(value);
	}

	public static String checkDoubleInfinity(double value) {
		return CommonUtils.checkDoubleInfinity(value);
	}
	/**
	 * 把double转换为字符串
	 *
	 * @param d
	 * @return
	 */
	public static String convertNumberStringToString(double d) {
		return CommonUtils.convertNumberStringToString(d);
	}
	/**
	 * 把数字类型转换为字符串
	 *
	 * @param number number
	 * @param forExcel true，存为excel，尾部不能是.,保留原样
	 * @return 字符串表示
	 */
	public static String convertNumberStringToString(Number number, boolean forExcel) {
		return CommonUtils.convertNumberStringToString(number, forExcel);
	}

	/**
	 * 检测一个字符是否是数字
	 *
	 * @param n n
	 * @return 是数字字符 true 否则 false
	 */
	public static boolean isNum(char n) {
		return CommonUtils.isNum(n);
	}

	
	/**
	 * Character constants for '0' and '9'.
	 */
	private static char  ZERO = "0".charAt(0);		
	private static char  NINE = "9".charAt(0);		
			 
	/**
	 * 对两个有序int数组求交集
	 *
	 * @param src src
	 * @param des des
	 * @return int[]
	 */
	public static int[] intersectSortedIntArray(int[] src, int[] des) {
		return CommonUtils.intersectSortedIntArray(src, des);
	}

	public static boolean isNumber(String a) {
		return CommonUtils.isNumber(a);
	}

	/**
	 * 提供的一个测试实例，这里容忍了无穷的返回 只是进行对传入字符数字型情况的判断 具体的Number值可以再在生成的对象中进行获取
	 *
	 * @param a a
	 * @return java.lang.Number
	 */
	public static Number string2Number(String a) {
		return CommonUtils.string2Number(a);
	}

	/**
	 * 把字符串对象解析为Integer或Double类型的具体数字
	 *
	 * @param a a
	 * @return java.lang.Number
	 */
	public static Number string2IntegerOrDouble(String a) {
		return CommonUtils.string2IntegerOrDouble(a);
	}

	/**
	 * 批量将源字符串中包含的某些字符串更改为新的字符串
	 *
	 * @param source    源字符串源的原始字符串
	 * @param oldString 更改前字符串
	 * @param newString 更改后字符串
	 * @return 新的字符串
	 */
	public static String replaceAllString(String source, String[] oldString, String[] newString) {
		return CommonUtils.replaceAllString(source, oldString, newString);
	}


	/**
	 * 将s中的pattern全部替换为replace
	 *
	 * @return 替换后的字符串
	 */
	public static String replaceAllString(String s, String pattern, String replace) {
		return CommonUtils.replaceAllString(s, pattern, replace);
	}

	public static String javaColorToCSSColor(Color color) {
		return CommonUtils.javaColorToCSSColor(color);
	}

	/**
	 *  将java颜色转换为 #RRGGBBAA 类似的16进制颜色编码, javascript中RGBA四个数之间用逗号分割, 需要转换
	 * @param color
	 * @return
	 */
	public static String javaColor2JSColorWithAlpha(Color color) {
		return CommonUtils.javaColor2JSColorWithAlpha(color);
	}

	/**
	 * java的Color字符想转化
	 *
	 * @param color java颜色
	 * @return 16进制的颜色字符串表示
	 */
	public static String javaColor2String(Color color) {
		return CommonUtils.javaColor2String(color);
	}

	/**
	 * 根据图片的布局类型以及绘制区域的宽高来计算实际位置来进行图片的展示
	 *
	 * @param image  待展示的图片路径
	 * @param width  绘制区域的宽
	 * @param height 绘制区域的高
	 * @param layout 展示布局风格
	 * @return 实际绘制的x或y坐标
	 */
	public static int changeImageLayout4Draw(Image image, int width, int height, int layout) {
		return CommonUtils.changeImageLayout4Draw(image, width, height, layout);
	}

	/**
	 * 从原始string字符串中的xml字符进行转码后返回输出
	 *
	 * @param s 原始字符串
	 * @return 输出结果
	 */
	public static String readSpecailString(String s) throws Exception {
		return CommonUtils.readSpecialString(s);
	}

	/**
	 * 将字符串根据XML语法规范进行内容特殊标识的转换
	 *
	 * @param s 原始输入字符串
	 * @return 转换细节后的字符串
	 */
	public static String writeSpecialString(String s) {
		return CommonUtils.writeSpecialString(s);
	}

	/**
	 * 根据方法名和相关参数类型从clazz类中获取对应的方法实例
	 *
	 * @param clazz          目标类
	 * @param methodName     目标方法
	 * @param parameterTypes 该函数对应的入参类型
	 * @return 方法对应的实例
	 */
	public static Method getDeclaredMethod(Class clazz, String methodName, Class[] parameterTypes) {
		return CommonUtils.getDeclaredMethod(clazz, methodName, parameterTypes);
	}

	/**
	 * 沟通路径中含有\和/的分隔操作, 不用文件分隔符
	 *
	 * @param paths
	 * @return
	 */
	public static String pathJoin(String... paths) {
		return CommonUtils.pathJoin(paths);
	}

	/**
	 * 分隔符分隔字符串转换为字符串数组
	 *
	 * @param s 原始字符串
	 * @param d 分隔符 其支持是一个字符串
	 * @return 分隔后的字符串数组
	 */
	public static String[] splitString(String s, String d) {
		return CommonUtils.splitString(s, d);
	}

	/**
	 * 分隔符分隔字符串转换为字符串数组
	 *
	 * @param s 原始字符串
	 * @param d 分隔符
	 * @return 分隔后的字符串数组
	 */
	public static String[] splitString(String s, char d) {
		return CommonUtils.splitString(s, d);
	}

	/**
	 * 字母列转换为数值列
	 *
	 * @param str 字母列
	 * @return 数值列
	 */
	public static int convertABCToInt(String str) {
		return EssentialUtils.convertABCToInt(str);
	}

	/**
	 * 数值列转换为字母列
	 *
	 * @param num 数值列
	 * @return 字母列
	 */
	public static String convertIntToABC(int num) {
		return EssentialUtils.convertIntToABC(num);
	}

	/**
	 * (XSS攻击) 转义输入的任何代码, 例如:script标签直接转义输入
	 * @param s 用户提交的字符串
	 * @return 安全转码后的字符串
	 */
	public static String replaceScript4Xss(String s) {
		return CommonUtils.replaceScript4Xss(s);
	}

	/**
	 * 是否是调试模式
	 *
	 * @return 如果是调试模式 true 否则 false
	 */
	public static boolean isDebug() {
		// Debug mode is on if a registered DebugAssistant asks for it, or if CommonUtils reports
		// debug mode. Either source alone is enough.
		DebugAssistant debugAssistant = StableFactory.getMarkedObject(DebugAssistant.class.getName(), DebugAssistant.class);
		return (debugAssistant != null && debugAssistant.requireDebug()) || CommonUtils.isDebug();
	}

	/**
	 * 获取安装主目录
	 *
	 * @return 安装主目录
	 */
	public static String getInstallHome() {
		// Falls back to "." (the working directory) when user.dir is unset, is not a directory, or
		// holds no file that looks like a designer launcher.
		String userDir = System.getProperty("user.dir");
		String installHome = ".";
		if (userDir != null) {
			File curFile = new File(userDir);
			if (curFile.exists() && curFile.isDirectory()) {
				// File.list() returns null if the directory cannot be read, and the loop below
				// does not guard against that.
				String fileNames[] = curFile.list();
				for (String str : fileNames) {
					// The first entry that passes isExecuteFile wins, and the install home becomes
					// the parent of user.dir, one level above the launcher folder.
					if (isExecuteFile(str)) {
						installHome = curFile.getParent();
						break;
					}
				}
			}
		}
		return installHome;
	}

	/**
	 * 到底是不是可执行文件
	 *
	 * @param name 程序名
	 * @return 如果是可执行文件()设计器，windows或mac true 否则false
	 */
	private static boolean isExecuteFile(String name) {
		// The third check, a plain "designer", already covers the two before it, so any entry name
		// containing "designer" matches, directories included.
		return name.contains("designer.exe")
				|| name.contains("designer.app")
				|| name.contains("designer");
	}


	/**
	 * 创建实例
	 *
	 * @param clazz 类名
	 * @param <T>   对应的实例
	 * @return 对应类的实例
	 */
	public static <T> T getInstance(Class<? extends T> clazz) {
		return CommonUtils.getInstance(clazz);
	}

	/**
	 * 清理支持
	 *
	 * @param clazz 类名
	 */
	public static void clearInstance(Class clazz) {
		CommonUtils.clearInstance(clazz);
	}

	/**
	 * 返回指定类型的构造函数
	 *
	 * @param clazz 指定类型
	 * @param args  构造函数的入参
	 * @param <T>   对应的类型
	 * @return 对应的实例
	 */
	public static <T> T construct(Class<? extends T> clazz, Object... args) {
		return CommonUtils.construct(clazz, args);
	}

	/**
	 * 除文件实体,如果是文件夹则递归删除文件夹内全部文件
	 *
	 * @param file 目标文件
	 * @return 是否完全删掉该文件
	 */
	public static boolean deleteFile(File file) {
		return CommonUtils.deleteFile(file);
	}

	/**
	 * 创建文件实体的实例
	 *
	 * @param path 文件路径
	 * @return 是否创建成功
	 */
	public static boolean mkdirs(File path) {
		return CommonUtils.mkdirs(path);
	}

	public static boolean makesureFileExist(File file) throws IOException {
		return CommonUtils.makeSureFileExist(file);
	}

	/**
	 * 确保文件不会冲突
	 *
	 * @param folder      文件所在目录
	 * @param packageName 包对应的目录
	 * @return File
	 * @throws IOException
	 */
	public static File createDistinctFile(String folder, String packageName) throws IOException {
		return CommonUtils.createDistinctFile(folder, packageName);
	}

	/**
	 * 获取文件的纯名单
	 *
	 * @param file 文件名
	 * @return 不带后缀的文件名
	 */
	public static String getFileNameWithOutPostfix(String file) throws IOException {
		return CommonUtils.getFileNameWithOutPostfix(file);
	}

	/**
	 * 获取文件类型后缀
	 *
	 * @param file 文件名
	 * @return 对应文件的后缀
	 */
	public static String getFileNamePostfix(String file) throws IOException {
		return CommonUtils.getFileNamePostfix(file);
	}

	/**
	 * 校验rowMatcher中每一行是否符合验证条件
	 *
	 * @param rowMatcher rowMatcher
	 * @param mapper     mapper
	 * @return List
	 */
	public static List map(List rowMatcher, com.fr.stable.Mapper mapper) {
		return CommonUtils.map(rowMatcher, mapper);
	}

	/**
	 * 把单元格的值转化为表达式
	 * 严格的校验预期，不少地方就一个等号也能被认为是公式，所以如果是公式，以等于+空格+表达式的格式
	 *
	 * @param value value
	 * @return boolean
	 */
	public static boolean maybeFormula(String value) {
		return CommonUtils.maybeFormula(value);
	}

	/**
	 * Java主要版本
	 *
	 * @return 主要版本
	 */
	public static int getMajorJavaVersion() {
		return CommonUtils.getMajorJavaVersion();
	}

	/**
	 * 是否支持ARGB，目前runtime下只有比较新的设备支持，
	 * 其他的版本可以实现对于java中Graphics2D对象是否支持AlphaComposite进行妥协性的处理方案
	 * 目前知道SWFGraphics2D支持有问题
	 *
	 * @param g 画布
	 * @return 如果当前版本或者环境支持AlphaComposite true，否则false
	 */


	public static boolean isNotSupportARGB(Graphics g) {
		// Only SWFGraphics2D is treated as lacking ARGB support. Every other Graphics counts as
		// supporting it.
		return g instanceof SWFGraphics2D;
	}

	/**
	 * 调用反射方法
	 *
	 * @param loader         类载加器
	 * @param className      类名
	 * @param method         方法名
	 * @param param          参数类型
	 * @param invokeArgument 调用参数类型
	 * @return 对应的invokeArgument借助param在method方法上的反射的结果
	 */
	public static Object invokeMethod(ClassLoader loader, String className, String method, Class[] param, Object[] invokeArgument) {
		return CommonUtils.invokeMethod(loader, className, method, param, invokeArgument);
	}

	/**
	 * 调用反射方法
	 *
	 * @param className      类名
	 * @param method         方法名
	 * @param param          参数
	 * @param invokeArgument 调用参数
	 * @return 对应的invokeArgument借助param在method方法上的反射的结果
	 */
	public static Object invokeMethod(String className, String method, Class[] param, Object[] invokeArgument) {
		return CommonUtils.invokeMethod(className, method, param, invokeArgument);
	}

	/**
	 * 调用反射方法
	 *
	 * @param loader    类载加器
	 * @param className 类名
	 * @param method    方法名
	 * @return 对应的invokeArgument借助param在method方法上的反射的结果
	 */
	public static Object invokeMethod(ClassLoader loader, String className, String method) {
		return CommonUtils.invokeMethod(loader, className, method);
	}

	/**
	 * 调用反射方法
	 *
	 * @param className 类名
	 * @param method    方法名
	 * @return className对应的类借助method在method方法上的反射的结果
	 */
	public static Object invokeMethod(String className, String method) {
		return CommonUtils.invokeMethod(className, method);
	}

	/**
	 * 在对象上反射调用指定方法
	 *
	 * @param object 对象
	 * @param method 方法名
	 * @param args   入参
	 * @return 方法反射后最终的结果
	 * @throws NoSuchMethodException     目标找不到
	 * @throws IllegalAccessException    非法授权
	 * @throws InvocationTargetException 目标反射失败
	 */
	public static Object invokeMethod(Object object, String method, Object... args) throws NoSuchMethodException,
			IllegalAccessException, InvocationTargetException {
		return CommonUtils.invokeMethod(object, method, args);
	}

	/**
	 * 通过反射调用LicUtils获取字节
	 *
	 * @return byte[]
	 */
	public static byte[] getBytes() {
		// Reflective call by class name, so LicUtils is resolved at runtime. The cast assumes the
		// call returns a byte[] or null.
		return (byte[]) invokeMethod("com.fr.stable.LicUtils", "getBytes");
	}

	/**
	 * 返回文件的头几个字节的字符串，用于确定文件类型
	 *
	 * @param b 字节组
	 * @return String
	 */
	public static String getFileTypeFromBytes(byte[] b) {
		return CommonUtils.getFileTypeFromBytes(b);
	}

	/**
	 * 把指定字节流转换为字符串
	 *
	 * @param in      输入流
	 * @param charset 编码
	 * @return 对应的字符串内容
	 */
	public static String inputStream2String(InputStream in, String charset) throws IOException {
		return CommonUtils.inputStream2String(in, charset);
	}

	/**
	 * Evaluates a formula in place and stores the outcome on the provider itself. Non-formula
	 * objects and empty formulas are left untouched.
	 */
	public static void dealFormulaValue(Object obj, CalculatorProvider cal) {
		Object result = null;
		if (obj instanceof FormulaProvider) {
			FormulaProvider formulaProvider = (FormulaProvider) obj;
			if (formulaProvider.isEmpty()) {
				return;
			}
			if (cal == null) {
				// A null calculator is replaced by the shared context provider, so callers may
				// pass null.
				cal = CalculatorProviderContext.getCalculatorProvider();
			}
			try {
				result = formulaProvider.evalValue(cal);
			} catch (UtilEvalError u) {
				// When evaluation fails, the raw formula content becomes the stored result instead
				// of propagating the error.
				result = formulaProvider.getContent();
			}
			formulaProvider.setResult(result);
		}
	}

	/**
	 * 克隆对象,如果对象实现Cloneable接口，则直接使用clone方法克隆，如果对象是Cloneable子类，则使用反射调用clone方法克隆，
	 * 如果都不是，则返回其引用
	 *
	 * @param obj 待克隆对象
	 * @return 克隆体
	 */
	public static Object cloneObject(Object obj) throws CloneNotSupportedException {
		return CommonUtils.cloneObject(obj);
	}
	/**
	 * 克隆HashSet
	 *
	 * @param set set
	 * @return HashSet
	 */
	public static HashSet<String> cloneHashSet(HashSet<String> set) {
		return CommonUtils.cloneHashSet(set);
	}

	/**
	 * 克隆HashMap
	 *
	 * @param map map
	 * @return HashMap
	 */
	public static HashMap<String, Object> cloneHashMap(HashMap<String, Object> map) {
		return CommonUtils.cloneHashMap(map);
	}

	/**
	 * clone ListMap
	 */
	public static ListMap cloneListMap(ListMap map) throws CloneNotSupportedException {
		// A null map yields null, not an empty ListMap.
		ListMap clone = null;
		if (map != null) {
			clone = new ListMap();
			for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext(); ) {
				Map.Entry entry = (Map.Entry) iterator.next();
				// Keys and values are cloned one by one through cloneObject, in the source map's
				// iteration order. The first CloneNotSupportedException aborts the whole copy.
				clone.put(cloneObject(entry.getKey()), cloneObject(entry.getValue()));
			}
		}
		return clone;
	}

	/**
	 * 判断当前对象是否为数组

	 * @param obj 对象
	 * @return 如果是数组 true 否则false
	 */
	public static boolean isArray(Object obj) {
		return CommonUtils.isArray(obj);
	}

	/**
	 * 判断当前对象是否为空公式或空值
	 *
	 * @param o Object
	 * @return 若是空公式或公式结果为空则返回true 否则false
	 */
	public static boolean isNull(Object o) {
		// Recurses through isFormulaNull, so a formula whose result is itself a formula is checked
		// all the way down to a non-formula result.
		return CommonUtils.isNull(o) || isFormulaNull(o);
	}



	private static boolean isFormulaNull(Object obj) {
		// Only AbstractFormulaProvider instances are unwrapped, so other FormulaProvider
		// implementations count as null only through CommonUtils.isNull.
		return (obj instanceof AbstractFormulaProvider) && isNull(((FormulaProvider) obj).getResult());
	}

	public static void setPrivateFieldValue(Object obj, String fieldName, Object value) throws Exception {
		CommonUtils.setPrivateFieldValue(obj, fieldName, value);
	}

	public static Object getPrivateFieldValue(Object obj, String fieldName) throws Exception {
		return CommonUtils.getPrivateFieldValue(obj, fieldName);
	}

	/**
	 * 验证是否能被当成公式
	 *
	 * @param obj 对象
	 * @return 是否能当成公式
	 */
	public static boolean canBeFormula(Object obj) {
		return CommonUtils.canBeFormula(obj);
	}

	/**
	 * 获取长为length的随机字符串
	 *
	 * @param length 目标长度
	 * @return 对应长度的字符串
	 */
	public static String getRandomStr(int length) {
		return CommonUtils.getRandomStr(length);
	}

	/**
	 * Whether class is an Class or a subClass of target
	 *
	 * @param judgeClass class to judge
	 * @param target     target
	 * @return boolean
	 */
	public static boolean classInstanceOf(Class judgeClass, Class target) {
		return CommonUtils.classInstanceOf(judgeClass, target);
	}

	/**
	 * Whether object is an Class or a subClass of target
	 *
	 * @param o      Object
	 * @param target Target
	 * @return boolean
	 */
	public static boolean objectInstanceOf(Object o, Class target) {
		return CommonUtils.objectInstanceOf(o, target);
	}

	/**
	 * 缩小参数, 下层接口使用上层参数, 例如B extends A; narrowInterface(A instance, B.class), 这样来使用
	 *            如果不缩小, 在java1.8和C#中会报错: 无法将A转换为B
	 * @param t
	 * @param clazz
	 * @param <T>
	 * @param <K>
	 * @return
	 */
	public static <T, K extends T> T narrowInterface(K t, Class<T> clazz) {
		return CommonUtils.narrowInterface(t, clazz);
	}

	public static Class classForName(String class_identity) throws ClassNotFoundException, NoClassDefFoundError {
		return ClassFactory.getInstance().classForName(class_identity);
	}

	/**
	 * @return MaxPermGen in mb
	 */
	public static long getMaxPermGen() {
		// Stays Long.MAX_VALUE when no pool name ends in "Perm Gen". The division then yields
		// Long.MAX_VALUE / 1048576, not a real limit.
		long permGen = Long.MAX_VALUE;
		for (MemoryPoolMXBean memoryPoolMXBean : ManagementFactory.getMemoryPoolMXBeans()) {
			if (memoryPoolMXBean.getName().endsWith("Perm Gen")) {
				// MemoryUsage.getMax() is -1 when the maximum is undefined, and -1 / 1048576
				// truncates to 0 in long division.
				permGen = memoryPoolMXBean.getUsage().getMax();
				break;
			}
		}
		// Converts bytes to megabytes with truncation. For example, 268435456 bytes / 1048576
		// gives 256.
		return permGen / (1024 * 1024);
	}

	public static String getCanonicalPath(final String envPath) throws IOException {
		return CommonUtils.getCanonicalPath(envPath);
	}
}
