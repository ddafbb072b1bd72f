/*
 * Installs the TransmittableThreadLocal agent at runtime so that values set in a
 * TransmittableThreadLocal follow tasks into thread pools. start copies the library's
 * com/alibaba/ttl classes into a jar under the environment home and appends it to the bootstrap
 * search path. It then registers a TtlTransformer, retransforms ThreadPoolExecutor and
 * ScheduledThreadPoolExecutor, and runs a live check. The outcome is stored once in the volatile
 * started and succeed flags through startOver, so later calls only return it. Target reports which
 * JDK classes are already loaded, and that decides which extra transformlets are added.
 */
package com.fr.ttl;

import com.fr.general.CommonIOUtils;
import com.fr.invoke.Reflect;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ProductConstantsBase;
import com.alibaba.ttl.threadpool.agent.TtlAgent;
import com.alibaba.ttl.threadpool.agent.TtlTransformer;
import com.alibaba.ttl.threadpool.agent.internal.logging.Logger;
import com.alibaba.ttl.threadpool.agent.internal.transformlet.JavassistTransformlet;
import com.alibaba.ttl.threadpool.agent.internal.transformlet.impl.TtlExecutorTransformlet;
import com.alibaba.ttl.threadpool.agent.internal.transformlet.impl.TtlForkJoinTransformlet;
import com.alibaba.ttl.threadpool.agent.internal.transformlet.impl.TtlTimerTaskTransformlet;
import com.google.common.collect.Lists;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.JarURLConnection;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;

public class TransmittableThreadLocalAgent {

  /**
   * File name of the copied jar inside the environment home; a present, readable copy is reused
   * across runs.
   */
  private static final String TTL_JAR = "transmittable-thread-local-2.11.5.jar";

  /**
   * Set only by startOver and never cleared, so the body of start runs at most once per JVM, even
   * after a failure.
   */
  private static volatile boolean started = false;

  private static volatile boolean succeed = false;

  /**
   * Synchronized so that concurrent callers wait for the first attempt and then get its cached
   * result. Every failure path logs and returns false instead of throwing.
   */
  public static synchronized boolean start() {
    // 开启过不重复启动
    if (started) {
      return succeed;
    }
    Instrumentation instrumentation = FineAssist.findInstrumentation();
    // Retransformation is required because the two executor classes are already loaded when this
    // runs.
    if (instrumentation == null || !instrumentation.isRetransformClassesSupported()) {
      return startOver(false);
    }
    try {
      // 复制获取ttl jar
      JarFile ttlJar = getOrCreateTmpJar();
      // TTL classes must come from the bootstrap loader, because JDK pool classes loaded there
      // call into them once transformed.
      // This alone puts the jar on the bootstrap class path.
      instrumentation.appendToBootstrapClassLoaderSearch(ttlJar);
      // 判断ttl类是不是bootstrap加载的
      if (TransmittableThreadLocalAgent.class.getClassLoader()
          .loadClass("com.alibaba.ttl.TransmittableThreadLocal")
          .getClassLoader() != null) {
        FineLoggerFactory.getLogger().error("ttl doesn\'t loaded by bootStrap classLoader");
        return startOver(false);
      }
      // Ttl 日志输出到标准错误
      Logger.setLoggerImplType("STDERR");

      // transformlets
      List<JavassistTransformlet> transformlets = Lists.newArrayList(
          new TtlExecutorTransformlet(false)
      );

      // 需要额外处理的 class
      List<Class<?>> targetClasses = Lists
          .newArrayList(ThreadPoolExecutor.class, ScheduledThreadPoolExecutor.class);

      // 判断 ForkJoinTask、TimerTask 是否已经加载了，如果已经加载，跳过处理
      Set<Target> targets = Target.getLoadedTarget();
      if (!targets.contains(Target.FORK_JOIN_TASK)) {
        transformlets.add(new TtlForkJoinTransformlet(false));
      }
      if (!targets.contains(Target.TIMER_TASK)) {
        transformlets.add(new TtlTimerTaskTransformlet());
      }

      // 添加transformer
      ClassFileTransformer transformer = Reflect.on(TtlTransformer.class)
          .create(transformlets).get();
      // The true flag lets this transformer take part in the retransformClasses call below.
      instrumentation.addTransformer(transformer, true);
      // 重新触发转换
      instrumentation.retransformClasses(targetClasses.toArray(new Class<?>[0]));
      try {
        // 验证是否增强成功
        boolean enableSuccess = transformSucceed();
        return startOver(enableSuccess);
      } catch (Exception e) {
        FineLoggerFactory.getLogger().error(e.getMessage(), e);
        // 销毁
        instrumentation.removeTransformer(transformer);
        instrumentation.retransformClasses(targetClasses.toArray(new Class<?>[0]));
        return startOver(false);
      }
    } catch (Throwable e) {
      FineLoggerFactory.getLogger().error("ttl agent start error!");
      FineLoggerFactory.getLogger().error(e.getMessage(), e);
      return startOver(false);
    }
  }

  public static boolean isStarted() {
    return started;
  }

  public static boolean isSucceed() {
    return succeed;
  }

  /**
   * succeed is written before started, so a reader that sees the volatile started flag as true
   * also sees the final succeed value.
   */
  private static boolean startOver(boolean succeed) {
    TransmittableThreadLocalAgent.succeed = succeed;
    TransmittableThreadLocalAgent.started = true;
    return succeed;
  }

  /** 复制/获取 TTL jar */
  private static JarFile getOrCreateTmpJar() throws IOException {
    // A jar at this path that fails to open is deleted and rebuilt below.
    File ttlJar = new File(ProductConstantsBase.getEnvHome() + "/" + TTL_JAR);
    if (ttlJar.exists()) {
      try {
        return new JarFile(ttlJar);
      } catch (Exception e) {
        FineLoggerFactory.getLogger().error(e.getMessage(), e);
        ttlJar.delete();
      }
    }
    long startTime = System.currentTimeMillis();

    FineLoggerFactory.getLogger().info("begin create ttl jar: " + ttlJar.getAbsolutePath());
    // createNewFile returns false if the file still exists, for example when the delete above
    // failed, and the thrown exception makes start fail through its outer catch.
    if (!ttlJar.createNewFile()) {
      throw new IOException("create new ttl jar error!");
    }
    // 获取TtlAgent在的jar
    URLConnection urlConnection = TtlAgent.class.getResource("/com/alibaba/ttl").openConnection();
    JarFile jarFile;
    if (urlConnection instanceof JarURLConnection) {
      jarFile = ((JarURLConnection)urlConnection).getJarFile();
    } else {
      // 非 JarURLConnection 时从 URL 路径中截取 jar 路径
      jarFile = new JarFile(urlConnection.getURL().getFile().split("!/com/alibaba/ttl")[0]);
    }
    copy(jarFile, ttlJar);
    FineLoggerFactory.getLogger().info("over create ttl jar, use " + (System.currentTimeMillis() - startTime) + "ms");
    return new JarFile(ttlJar);
  }

  private static void copy(JarFile jarFile, File ttlJar) throws IOException {
    JarOutputStream jarOut = new JarOutputStream(new FileOutputStream(ttlJar));
    // 只复制 ttl 的类
    Enumeration<JarEntry> entries = jarFile.entries();
    int count = 0;
    while (entries.hasMoreElements()) {
      JarEntry jarEntry = entries.nextElement();
      // The agent classes are copied too: the transformed JDK pool code calls
      // the agent's Utils, and Utils its Logger, so the bootstrap loader must find both.
      if (jarEntry.isDirectory() || !jarEntry.getName().startsWith("com/alibaba/ttl")) {
        continue;
      }
      jarOut.putNextEntry(new JarEntry(jarEntry.getName()));
      BufferedInputStream bis = new BufferedInputStream(
          TtlAgent.class.getResourceAsStream("/" + jarEntry.getName()));
      // Reads the entry in chunks until end of stream and writes each chunk as it arrives.
      CommonIOUtils.copyBinaryTo(bis, jarOut);
      bis.close();
      count++;
    }
    jarOut.closeEntry();
    jarOut.close();

    // No copied entries means the source held no TTL classes, so start fails instead of appending
    // an empty jar.
    if (count == 0) {
      throw new IOException("no ttl class found");
    }
  }

  /**
   * 验证 TTL 是否生效
   *
   * @return 是否生效
   * @throws Exception 对象创建或任务执行异常
   */
  private static boolean transformSucceed() throws Exception {
    final ThreadLocal<String> ttl = Reflect
        .on("com.alibaba.ttl.TransmittableThreadLocal")
        .create().get();
    // The single thread is created by the first submit while "1" is set, so inheritance alone
    // could pass that check. The second check sets "2" in a ForkJoinPool thread and submits to the
    // already existing executor thread, which sees "2" only if the transformed executor carried
    // the value at submission.
    ExecutorService executor = Executors.newFixedThreadPool(1);
    ttl.set("1");
    if (!executor.submit(() -> "1".equals(ttl.get())).get()) {
      return false;
    }

    ForkJoinPool forkJoinPool = new ForkJoinPool(1);
    return forkJoinPool.submit(() -> {
      ttl.set("2");
      return executor.submit(() -> "2".equals(ttl.get())).get();
    }).get();
  }

  /**
   * 需要检查是否已被加载的目标类
   */
  public enum Target {
    /** ThreadPoolExecutor */
    THREAD_POOL_EXECUTOR("java.util.concurrent.ThreadPoolExecutor"),
    /** ForkJoinTask */
    FORK_JOIN_TASK("java.util.concurrent.ForkJoinTask"),
    /** timerTask */
    TIMER_TASK("java.util.TimerTask"),
    ;

    private final String className;

    Target(String className) {
      this.className = className;
    }

    public String getClassName() {
      return className;
    }

    /** 返回已被加载的目标类 */
    protected static Set<Target> getLoadedTarget() {
      // Returns an empty set when no Instrumentation is available; otherwise matches every loaded
      // class against the three target names.
      Set<Target> targets = new HashSet<>();
      Instrumentation instrumentation = FineAssist.findInstrumentation();
      if (instrumentation == null) {
        return targets;
      }
      Map<String, Target> targetMap = Arrays.stream(Target.values())
          .collect(Collectors.toMap(Target::getClassName, t -> t));
      for (Class<?> aClass : instrumentation.getAllLoadedClasses()) {
        if (targetMap.containsKey(aClass.getName())) {
          targets.add(targetMap.get(aClass.getName()));
          FineLoggerFactory.getLogger().info("class has been loaded: " + aClass.getName());
        }
        // Stops scanning once all three targets are found, since the full loaded-class list can be
        // large.
        if (targets.size() == targetMap.size()) {
          break;
        }
      }
      return targets;
    }
  }
}
