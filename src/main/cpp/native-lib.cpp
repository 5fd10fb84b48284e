// native-lib: the image processing behind com.syririo.scan.jni.GomsJNI (OpenCV 4.6, Debian).
//
// Every Mat argument is the cv::Mat* behind org.opencv.core.Mat.getNativeObjAddr(), RGBA CV_8UC4
// as made by Utils.bitmapToMat. That works only because this library and libopencv_java460.so
// share the same libopencv_core.so.406.
//   autoWB                  gray-world white balance, alpha kept
//   findRectCorner          note corners as ArrayList<android.graphics.Point>: LT, RT, LB, RB
//   findRectCornerNoteScan  the same search, only drawn
//   scanNote                perspective warp of the four (LT, RT, LB, RB) BallPointBean corners
#include <jni.h>
#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>
#include <algorithm>
#include <cmath>
#include <stdexcept>
#include <vector>

namespace {

const cv::Scalar kOutlineColor(255, 0, 0, 255);  // red, in RGBA order

cv::Mat& mat(jlong addr) {
    if (addr == 0) throw std::invalid_argument("null Mat address");
    return *reinterpret_cast<cv::Mat*>(addr);
}

void throwJava(JNIEnv* env, const char* cls, const char* msg) {
    jclass c = env->FindClass(cls);  // the caller's class loader: Robolectric's sandbox
    if (!c) {
        env->ExceptionClear();
        c = env->FindClass("java/lang/RuntimeException");
    }
    env->ThrowNew(c, msg);
}

// C++ exceptions must not cross the JNI boundary: call from a catch block to rethrow in Java.
void rethrow(JNIEnv* env) {
    try {
        throw;
    } catch (const cv::Exception& e) {
        throwJava(env, "org/opencv/core/CvException", e.what());
    } catch (const std::invalid_argument& e) {
        throwJava(env, "java/lang/IllegalArgumentException", e.what());
    } catch (const std::exception& e) {
        throwJava(env, "java/lang/RuntimeException", e.what());
    } catch (...) {
        throwJava(env, "java/lang/RuntimeException", "unknown native error");
    }
}

// Any 8-bit input as RGBA (the app always passes RGBA; the others are tolerated).
cv::Mat toRGBA(const cv::Mat& src) {
    CV_Assert(!src.empty() && src.depth() == CV_8U);
    cv::Mat rgba;
    switch (src.channels()) {
        case 4: rgba = src.clone(); break;  // a copy, so that out may be the same Mat as in
        case 3: cv::cvtColor(src, rgba, cv::COLOR_RGB2RGBA); break;
        case 1: cv::cvtColor(src, rgba, cv::COLOR_GRAY2RGBA); break;
        default: CV_Error(cv::Error::StsBadArg, "expected 1, 3 or 4 channels");
    }
    return rgba;
}

// Gray world: scale R, G and B so that their means meet at the mean gray. Gains are bounded so a
// (nearly) missing channel is not blown up into noise.
void grayWorld(const cv::Mat& src, cv::Mat& dst) {
    cv::Mat rgba = toRGBA(src);
    cv::Scalar m = cv::mean(rgba);
    double gray = (m[0] + m[1] + m[2]) / 3.0;
    std::vector<cv::Mat> ch;
    cv::split(rgba, ch);
    for (int c = 0; c < 3; ++c) {
        double gain = m[c] > 0 ? std::clamp(gray / m[c], 0.25, 4.0) : 1.0;
        ch[c].convertTo(ch[c], CV_8U, gain);  // saturating
    }
    cv::merge(ch, dst);
}

// Puts a convex quadrilateral in the order LT, RT, LB, RB: walk it clockwise (on screen, y down)
// starting at the corner nearest the image origin; that walk is LT, RT, RB, LB.
std::vector<cv::Point> orderCorners(std::vector<cv::Point> q) {
    cv::Point2f c(0, 0);
    for (const cv::Point& p : q) c += cv::Point2f(p) * 0.25f;
    std::sort(q.begin(), q.end(), [&](const cv::Point& a, const cv::Point& b) {
        return std::atan2(a.y - c.y, a.x - c.x) < std::atan2(b.y - c.y, b.x - c.x);
    });
    auto first = std::min_element(q.begin(), q.end(),
        [](const cv::Point& a, const cv::Point& b) { return a.x + a.y < b.x + b.y; });
    std::rotate(q.begin(), first, q.end());
    return {q[0], q[1], q[3], q[2]};
}

// The largest convex four-sided outline covering 10%..95% of the image and at least 80% of its
// convex hull (an open run of edges spans a hull but encloses little), searched in two binary
// maps (Otsu threshold: a light sheet on a darker ground; Canny edges: any contrast), on a copy
// scaled down to at most 800 px. Returns LT, RT, LB, RB, or nothing when no note is found.
std::vector<cv::Point> findNote(const cv::Mat& rgba) {
    double scale = std::min(1.0, 800.0 / std::max(rgba.cols, rgba.rows));
    cv::Mat gray, small, otsu, edges;
    cv::cvtColor(rgba, gray, cv::COLOR_RGBA2GRAY);
    cv::resize(gray, small, cv::Size(), scale, scale, cv::INTER_AREA);
    cv::GaussianBlur(small, small, cv::Size(5, 5), 0);
    cv::Mat kernel = cv::getStructuringElement(cv::MORPH_RECT, cv::Size(5, 5));
    cv::threshold(small, otsu, 0, 255, cv::THRESH_BINARY | cv::THRESH_OTSU);
    cv::morphologyEx(otsu, otsu, cv::MORPH_CLOSE, kernel);
    cv::Canny(small, edges, 50, 150);
    cv::dilate(edges, edges, cv::Mat());

    const double imageArea = double(small.cols) * small.rows;
    std::vector<cv::Point> best;
    double bestArea = 0.10 * imageArea;
    for (const cv::Mat* bin : {&otsu, &edges}) {
        std::vector<std::vector<cv::Point>> contours;
        cv::findContours(*bin, contours, cv::RETR_EXTERNAL, cv::CHAIN_APPROX_SIMPLE);
        for (const auto& contour : contours) {
            std::vector<cv::Point> hull, quad;
            cv::convexHull(contour, hull);
            double area = cv::contourArea(hull);
            if (area <= bestArea || area > 0.95 * imageArea) continue;
            if (cv::contourArea(contour) < 0.8 * area) continue;  // thin edges enclosing little
            for (double eps : {0.02, 0.03, 0.05}) {  // rounded or torn corners need a coarser fit
                cv::approxPolyDP(hull, quad, eps * cv::arcLength(hull, true), true);
                if (quad.size() <= 4) break;
            }
            if (quad.size() != 4 || !cv::isContourConvex(quad)) continue;
            bestArea = cv::contourArea(quad);
            best = quad;
        }
    }
    if (best.empty()) return {};
    for (cv::Point& p : best) p = cv::Point(cvRound(p.x / scale), cvRound(p.y / scale));
    return orderCorners(best);
}

// Finds the note, draws its outline and corners into dst (an RGBA copy of src) and returns its
// corners LT, RT, LB, RB; without a note dst is the plain copy and the corners are those of the
// whole image, inset by 5% of its shorter side.
std::vector<cv::Point> findAndDraw(const cv::Mat& src, cv::Mat& dst) {
    cv::Mat rgba = toRGBA(src);
    std::vector<cv::Point> pts = findNote(rgba);
    const int w = rgba.cols, h = rgba.rows;
    if (pts.empty()) {
        int d = std::max(1, std::min(w, h) / 20);
        pts = {{d, d}, {w - 1 - d, d}, {d, h - 1 - d}, {w - 1 - d, h - 1 - d}};
    } else {
        int t = std::max(2, std::min(w, h) / 200);
        std::vector<cv::Point> outline = {pts[0], pts[1], pts[3], pts[2]};
        cv::polylines(rgba, outline, true, kOutlineColor, t, cv::LINE_AA);
        for (const cv::Point& p : pts) cv::circle(rgba, p, 3 * t, kOutlineColor, cv::FILLED, cv::LINE_AA);
    }
    dst = rgba;
    return pts;
}

// Warps the quadrilateral LT, RT, LB, RB of src onto an upright rectangle as wide as its longer
// horizontal side and as high as its longer vertical side.
void warpNote(const cv::Mat& src, cv::Mat& dst, std::vector<cv::Point2f> q) {
    cv::Mat rgba = toRGBA(src);
    auto len = [](cv::Point2f a, cv::Point2f b) { return std::hypot(a.x - b.x, a.y - b.y); };
    int w = std::max(1, cvRound(std::max(len(q[0], q[1]), len(q[2], q[3]))));
    int h = std::max(1, cvRound(std::max(len(q[0], q[2]), len(q[1], q[3]))));
    std::vector<cv::Point2f> to = {{0, 0}, {float(w - 1), 0}, {0, float(h - 1)}, {float(w - 1), float(h - 1)}};
    cv::Mat m = cv::getPerspectiveTransform(q, to);
    cv::warpPerspective(rgba, dst, m, cv::Size(w, h), cv::INTER_LINEAR, cv::BORDER_REPLICATE);
}

// Reads the first four BallPointBean (private int x, y) of a java.util.List, clamped into
// [0, width-1] x [0, height-1]. Returns false with a Java exception pending on failure.
bool readCorners(JNIEnv* env, jobject list, int width, int height, std::vector<cv::Point2f>& out) {
    if (!list) { throwJava(env, "java/lang/IllegalArgumentException", "null point list"); return false; }
    jclass listCls = env->FindClass("java/util/List");  // per call: never cached across sandboxes
    if (!listCls) return false;
    jmethodID size = env->GetMethodID(listCls, "size", "()I");
    jmethodID get = env->GetMethodID(listCls, "get", "(I)Ljava/lang/Object;");
    if (env->CallIntMethod(list, size) < 4) {
        throwJava(env, "java/lang/IllegalArgumentException", "scanNote needs four points (LT, RT, LB, RB)");
        return false;
    }
    for (jint i = 0; i < 4; ++i) {
        jobject bean = env->CallObjectMethod(list, get, i);
        if (env->ExceptionCheck()) return false;
        if (!bean) { throwJava(env, "java/lang/IllegalArgumentException", "null point"); return false; }
        jclass beanCls = env->GetObjectClass(bean);
        jfieldID fx = env->GetFieldID(beanCls, "x", "I");
        jfieldID fy = fx ? env->GetFieldID(beanCls, "y", "I") : nullptr;
        if (!fy) return false;  // NoSuchFieldError pending
        int x = std::clamp<int>(env->GetIntField(bean, fx), 0, width - 1);
        int y = std::clamp<int>(env->GetIntField(bean, fy), 0, height - 1);
        out.emplace_back(float(x), float(y));
        env->DeleteLocalRef(bean);
        env->DeleteLocalRef(beanCls);
    }
    return true;
}

}  // namespace

extern "C" {

JNIEXPORT void JNICALL
Java_com_syririo_scan_jni_GomsJNI_autoWB(JNIEnv* env, jclass, jlong imageAddr, jlong resultAddr) {
    try {
        grayWorld(mat(imageAddr), mat(resultAddr));
    } catch (...) {
        rethrow(env);
    }
}

JNIEXPORT jobject JNICALL
Java_com_syririo_scan_jni_GomsJNI_findRectCorner(JNIEnv* env, jclass, jlong imageAddr, jlong resultAddr) {
    std::vector<cv::Point> pts;
    try {
        pts = findAndDraw(mat(imageAddr), mat(resultAddr));
    } catch (...) {
        rethrow(env);
        return nullptr;
    }
    // Looked up per call (never cached across calls): each Robolectric sandbox has its own classes.
    jclass listCls = env->FindClass("java/util/ArrayList");
    jclass pointCls = env->FindClass("android/graphics/Point");
    if (!listCls || !pointCls) return nullptr;  // NoClassDefFoundError pending
    jmethodID listInit = env->GetMethodID(listCls, "<init>", "(I)V");
    jmethodID listAdd = env->GetMethodID(listCls, "add", "(Ljava/lang/Object;)Z");
    jmethodID pointInit = env->GetMethodID(pointCls, "<init>", "(II)V");
    if (!listInit || !listAdd || !pointInit) return nullptr;  // NoSuchMethodError pending
    jobject list = env->NewObject(listCls, listInit, (jint) pts.size());
    for (const cv::Point& p : pts) {  // LT, RT, LB, RB: the order DrawSkewView reads them in
        jobject jp = env->NewObject(pointCls, pointInit, (jint) p.x, (jint) p.y);
        if (!jp) return nullptr;
        env->CallBooleanMethod(list, listAdd, jp);
        env->DeleteLocalRef(jp);
    }
    return list;
}

JNIEXPORT void JNICALL
Java_com_syririo_scan_jni_GomsJNI_findRectCornerNoteScan(JNIEnv* env, jclass, jlong imageAddr, jlong resultAddr) {
    try {
        findAndDraw(mat(imageAddr), mat(resultAddr));
    } catch (...) {
        rethrow(env);
    }
}

// width and height are those of the bitmap the corners belong to.
JNIEXPORT void JNICALL
Java_com_syririo_scan_jni_GomsJNI_scanNote(JNIEnv* env, jclass, jlong imageAddr, jlong resultAddr,
                                           jobject points, jint width, jint height) {
    try {
        const cv::Mat& src = mat(imageAddr);
        CV_Assert(!src.empty());
        // Corners stay inside both the caller's bitmap size and the Mat itself.
        int w = width > 0 ? std::min<int>(width, src.cols) : src.cols;
        int h = height > 0 ? std::min<int>(height, src.rows) : src.rows;
        std::vector<cv::Point2f> corners;
        if (!readCorners(env, points, w, h, corners)) return;
        warpNote(src, mat(resultAddr), corners);
    } catch (...) {
        rethrow(env);
    }
}

}  // extern "C"
