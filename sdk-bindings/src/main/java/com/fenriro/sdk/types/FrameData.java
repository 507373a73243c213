/*
 * Exposes a native per-frame object to Java through a thin proxy: the FrameData interface declares
 * getters for recognition output, segmentation masks, flags and measurements, plus add, replace
 * and set methods that feed inputs into the same native object. CppProxy implements every
 * interface method by passing its nativeRef handle, with any arguments, to a matching private
 * native method, so all frame state lives on the native side and the Java object holds only the
 * handle and a destroyed flag. Callers get an instance from the static create(), use it, and may
 * release it with _djinni_private_destroy(); otherwise finalize releases it when the proxy is
 * collected. Once released, each forwarding method's guard fails if Java assertions are enabled.
 */
package com.fenriro.sdk.types;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface FrameData {
    /**
     * Nullable because it returns whatever the native factory returns; callers must check for null
     * before using the frame.
     */
    @Nullable
    static FrameData create() {
        // Delegates to the static native factory declared at the end of CppProxy.
        return CppProxy.create();
    }

    @NonNull
    FullImageFormat getFullImgFormat();

    @NonNull
    ArrayList<Float> getFullImgTransform();

    /**
     * One of only two nullable getters in the interface, the other being getFaceAttributes, so
     * callers must handle a frame that carries no recognition result.
     */
    @Nullable
    FrxRecognitionResult getFrxRecognitionResult();

    /**
     * Accepts null, and the proxy passes the argument to native code unchanged.
     */
    void setFrxRecognitionResult(@Nullable FrxRecognitionResult frxRecognitionResult);

    @NonNull
    ActionUnitsData getActionUnits();

    @NonNull
    AcneRegions getAcneRegions();

    /**
     * The boolean and float getters return primitives straight from native code, so there is no
     * null or absent value to check for at this level.
     */
    boolean getIsSmile();

    boolean getIsMouthOpen();

    boolean getIsBrowsRaised();

    boolean getIsBrowsShifted();

    boolean getIsWearGlasses();

    float getRuler();

    @NonNull
    EyesState getEyesState();

    float getLightCorrection();

    /**
     * Background, hair, skin and lips each have a byte-mask getter and a Gpu-mask getter, while
     * teeth, occlusion, body, face and face skin have only the byte form.
     */
    @NonNull
    TransformedMaskByte getBackground();

    @NonNull
    TransformedMaskGpu getBackgroundGpu();

    @NonNull
    TransformedMaskByte getHair();

    @NonNull
    TransformedMaskGpu getHairGpu();

    @NonNull
    TransformedMaskByte getSkin();

    @NonNull
    TransformedMaskGpu getSkinGpu();

    @NonNull
    TransformedMaskByte getLips();

    @NonNull
    TransformedMaskGpu getLipsGpu();

    @NonNull
    TransformedMaskByte getTeeth();

    @NonNull
    TransformedMaskByte getOcclusion();

    @NonNull
    TransformedMaskByte getBody();

    @NonNull
    LipsShineMask getLipsShine();

    @NonNull
    BrowsMask getBrows();

    @NonNull
    EyesMask getEyes();

    @NonNull
    TransformedMaskByte getFace();

    @NonNull
    TransformedMaskByte getFaceSkin();

    /**
     * May return null, so callers must check before parsing or comparing the string.
     */
    @Nullable
    String getFaceAttributes();

    float getPupillaryDistance();

    /**
     * The methods from here to the end of the interface feed data into the native object instead
     * of reading from it, and none of them returns a value.
     */
    void addFullImg(@NonNull FullImageData fullImageData);

    /**
     * Has the same signature as addFullImg but forwards to a separate native method, so any
     * difference between adding and replacing lies on the native side.
     */
    void replaceFullImg(@NonNull FullImageData fullImageData);

    void addBackground(@NonNull TransformedMaskByte transformedMaskByte);

    /**
     * The source and the list are separate arguments, so one call supplies a whole list tagged
     * with a single FaceDataSource.
     */
    void addExternalFaceData(@NonNull FaceDataSource source, @NonNull ArrayList<ExternalFaceData> data);

    void addDepthMap(@NonNull DepthMap depthMap);

    /**
     * The frame number is a Java long, so the full signed 64-bit range passes through.
     */
    void addFrameNumber(long frameNumber);

    void addActionUnitsData(@NonNull ActionUnitsData au);

    void addFeatureParameters(@NonNull HashMap<FeatureId, ArrayList<FeatureParameter>> parameters);

    /**
     * Passed as a double, so fractional values are not truncated before they reach native code.
     */
    void addTimestampUs(double timestampUs);

    /**
     * Holds only a native handle and a one-shot destroyed flag; every interface method checks the
     * flag and then calls the private native method with the same name prefixed by native_.
     */
    @Keep
    final class CppProxy implements FrameData {
        /**
         * Final and checked to be nonzero in the constructor, so it never changes during the
         * proxy's life.
         */
        private final long nativeRef;
        /**
         * Flipped once by _djinni_private_destroy; AtomicBoolean lets an explicit release and the
         * finalizer race without both reaching nativeDestroy.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Private, so Java code outside this class cannot build proxies; instances reach Java
         * through native methods such as create().
         */
        private CppProxy(long nativeRef) {
            // A zero handle is treated as no object, so construction fails with a RuntimeException
            // instead of producing a proxy around it.
            if (nativeRef == 0) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        /**
         * Frees the native object; it is called only from _djinni_private_destroy, which lets it
         * run at most once per proxy.
         */
        private native void nativeDestroy(long nativeRef);

        /**
         * Public release hook; calling it repeatedly is allowed, and only the first call frees the
         * native object.
         */
        public void _djinni_private_destroy() {
            // getAndSet returns the previous value, so exactly one caller sees false: for example,
            // an explicit call flips false to true and destroys, and the later finalize call reads
            // true and skips.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) {
                nativeDestroy(this.nativeRef);
            }
        }

        /**
         * Called by the garbage collector when the proxy becomes unreachable, so the native object
         * is freed even if the owner never released it.
         */
        @Override
        protected void finalize() throws Throwable {
            // Goes through the same flag check, so a proxy already released explicitly is not
            // freed a second time here.
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        @NonNull
        public FullImageFormat getFullImgFormat() {
            // The use-after-destroy guard is evaluated only when Java assertions are enabled; the
            // same guard opens every forwarding method below.
            assert !destroyed.get() : "trying to use a destroyed object";
            return native_getFullImgFormat(this.nativeRef);
        }

        private native FullImageFormat native_getFullImgFormat(long _nativeRef);

        @Override
        @NonNull
        public ArrayList<Float> getFullImgTransform() {
            assert !destroyed.get() : "trying to use a destroyed object";
            return native_getFullImgTransform(this.nativeRef);
        }

        private native ArrayList<Float> native_getFullImgTransform(long _nativeRef);

        @Override
        @Nullable
        public FrxRecognitionResult getFrxRecognitionResult() {
            assert !destroyed.get() : "trying to use a destroyed object";
            // Unlike most getters here, the native result may be null, matching the @Nullable on
            // the interface.
            return native_getFrxRecognitionResult(this.nativeRef);
        }

        private native FrxRecognitionResult native_getFrxRecognitionResult(long _nativeRef);

        @Override
        public void setFrxRecognitionResult(@Nullable FrxRecognitionResult frxRecognitionResult) {
            assert !destroyed.get() : "trying to use a destroyed object";
            // The argument is forwarded as is, null included.
            native_setFrxRecognitionResult(this.nativeRef, frxRecognitionResult);
        }

        private native void native_setFrxRecognitionResult(long _nativeRef, FrxRecognitionResult frxRecognitionResult);

        @Override
        @NonNull
        public ActionUnitsData getActionUnits() {
            assert !destroyed.get() : "trying to use a destroyed object";
            return native_getActionUnits(this.nativeRef);
        }

        private native ActionUnitsData native_getActionUnits(long _nativeRef);

        @Override
        @NonNull
        public AcneRegions getAcneRegions() {
            assert !destroyed.get() : "trying to use a destroyed object";
            return native_getAcneRegions(this.nativeRef);
        }

        private native AcneRegions native_getAcneRegions(long _nativeRef);

        @Override
        public boolean getIsSmile() {
            assert !destroyed.get() : "trying to use a destroyed object";
            return native_getIsSmile(this.nativeRef);
        }

        private native boolean native_getIsSmile(long _nativeRef);

        @Override
        public boolean getIsMouthOpen() {
            assert !destroyed.get() : "trying to use a destroyed object";
            return native_getIsMouthOpen(this.nativeRef);
        }

        private native boolean native_getIsMouthOpen(long _nativeRef);

        @Override
        public boolean getIsBrowsRaised() {
            assert !destroyed.get() : "trying to use a destroyed object";
            return native_getIsBrowsRaised(this.nativeRef);
        }

        private native boolean native_getIsBrowsRaised(long _nativeRef);

        @Override
        public boolean getIsBrowsShifted() {
            assert !destroyed.get() : "trying to use a destroyed object";
            return native_getIsBrowsShifted(this.nativeRef);
        }

        private native boolean native_getIsBrowsShifted(long _nativeRef);

        @Override
        public boolean getIsWearGlasses() {
            assert !destroyed.get() : "trying to use a destroyed object";
            return native_getIsWearGlasses(this.nativeRef);
        }

        private native boolean native_getIsWearGlasses(long _nativeRef);

        @Override
        public float getRuler() {
            assert !destroyed.get() : "trying to use a destroyed object";
            // The native float is returned unchanged; the proxy applies no scaling or range check.
            return native_getRuler(this.nativeRef);
        }

        private native float native_getRuler(long _nativeRef);

        @Override
        @NonNull
        public EyesState getEyesState() {
            assert !destroyed.get() : "trying to use a destroyed object";
            return native_getEyesState(this.nativeRef);
        }

        private native EyesState native_getEyesState(long _nativeRef);

        @Override
        public float getLightCorrection() {
            assert !destroyed.get() : "trying to use a destroyed object";
            return native_getLightCorrection(this.nativeRef);
        }

        private native float native_getLightCorrection(long _nativeRef);

        @Override
        @NonNull
        public TransformedMaskByte getBackground() {
            assert !destroyed.get() : "trying to use a destroyed object";
            return native_getBackground(this.nativeRef);
        }

        private native TransformedMaskByte native_getBackground(long _nativeRef);

        @Override
        @NonNull
        public TransformedMaskGpu getBackgroundGpu() {
            assert !destroyed.get() : "trying to use a destroyed object";
            // The Gpu variant comes from its own native call, so reading it does not require
            // reading the byte background first.
            return native_getBackgroundGpu(this.nativeRef);
        }

        private native TransformedMaskGpu native_getBackgroundGpu(long _nativeRef);

        @Override
        @NonNull
        public TransformedMaskByte getHair() {
            assert !destroyed.get() : "trying to use a destroyed object";
            return native_getHair(this.nativeRef);
        }

        private native TransformedMaskByte native_getHair(long _nativeRef);

        @Override
        @NonNull
        public TransformedMaskGpu getHairGpu() {
            assert !destroyed.get() : "trying to use a destroyed object";
            return native_getHairGpu(this.nativeRef);
        }

        private native TransformedMaskGpu native_getHairGpu(long _nativeRef);

        @Override
        @NonNull
        public TransformedMaskByte getSkin() {
            assert !destroyed.get() : "trying to use a destroyed object";
            return native_getSkin(this.nativeRef);
        }

        private native TransformedMaskByte native_getSkin(long _nativeRef);

        @Override
        @NonNull
        public TransformedMaskGpu getSkinGpu() {
            assert !destroyed.get() : "trying to use a destroyed object";
            return native_getSkinGpu(this.nativeRef);
        }

        private native TransformedMaskGpu native_getSkinGpu(long _nativeRef);

        @Override
        @NonNull
        public TransformedMaskByte getLips() {
            assert !destroyed.get() : "trying to use a destroyed object";
            return native_getLips(this.nativeRef);
        }

        private native TransformedMaskByte native_getLips(long _nativeRef);

        @Override
        @NonNull
        public TransformedMaskGpu getLipsGpu() {
            assert !destroyed.get() : "trying to use a destroyed object";
            return native_getLipsGpu(this.nativeRef);
        }

        private native TransformedMaskGpu native_getLipsGpu(long _nativeRef);

        @Override
        @NonNull
        public TransformedMaskByte getTeeth() {
            assert !destroyed.get() : "trying to use a destroyed object";
            return native_getTeeth(this.nativeRef);
        }

        private native TransformedMaskByte native_getTeeth(long _nativeRef);

        @Override
        @NonNull
        public TransformedMaskByte getOcclusion() {
            assert !destroyed.get() : "trying to use a destroyed object";
            return native_getOcclusion(this.nativeRef);
        }

        private native TransformedMaskByte native_getOcclusion(long _nativeRef);

        @Override
        @NonNull
        public TransformedMaskByte getBody() {
            assert !destroyed.get() : "trying to use a destroyed object";
            return native_getBody(this.nativeRef);
        }

        private native TransformedMaskByte native_getBody(long _nativeRef);

        @Override
        @NonNull
        public LipsShineMask getLipsShine() {
            assert !destroyed.get() : "trying to use a destroyed object";
            return native_getLipsShine(this.nativeRef);
        }

        private native LipsShineMask native_getLipsShine(long _nativeRef);

        @Override
        @NonNull
        public BrowsMask getBrows() {
            assert !destroyed.get() : "trying to use a destroyed object";
            return native_getBrows(this.nativeRef);
        }

        private native BrowsMask native_getBrows(long _nativeRef);

        @Override
        @NonNull
        public EyesMask getEyes() {
            assert !destroyed.get() : "trying to use a destroyed object";
            return native_getEyes(this.nativeRef);
        }

        private native EyesMask native_getEyes(long _nativeRef);

        @Override
        @NonNull
        public TransformedMaskByte getFace() {
            assert !destroyed.get() : "trying to use a destroyed object";
            return native_getFace(this.nativeRef);
        }

        private native TransformedMaskByte native_getFace(long _nativeRef);

        @Override
        @NonNull
        public TransformedMaskByte getFaceSkin() {
            assert !destroyed.get() : "trying to use a destroyed object";
            return native_getFaceSkin(this.nativeRef);
        }

        private native TransformedMaskByte native_getFaceSkin(long _nativeRef);

        @Override
        @Nullable
        public String getFaceAttributes() {
            assert !destroyed.get() : "trying to use a destroyed object";
            // May be null; the proxy does not substitute an empty string or any other default.
            return native_getFaceAttributes(this.nativeRef);
        }

        private native String native_getFaceAttributes(long _nativeRef);

        @Override
        public float getPupillaryDistance() {
            assert !destroyed.get() : "trying to use a destroyed object";
            // The native float is returned as is, with no unit conversion on the Java side.
            return native_getPupillaryDistance(this.nativeRef);
        }

        private native float native_getPupillaryDistance(long _nativeRef);

        @Override
        public void addFullImg(@NonNull FullImageData fullImageData) {
            assert !destroyed.get() : "trying to use a destroyed object";
            // Forwards the image object itself; the proxy keeps no Java reference to it after the
            // call returns.
            native_addFullImg(this.nativeRef, fullImageData);
        }

        private native void native_addFullImg(long _nativeRef, FullImageData fullImageData);

        @Override
        public void replaceFullImg(@NonNull FullImageData fullImageData) {
            assert !destroyed.get() : "trying to use a destroyed object";
            native_replaceFullImg(this.nativeRef, fullImageData);
        }

        private native void native_replaceFullImg(long _nativeRef, FullImageData fullImageData);

        @Override
        public void addBackground(@NonNull TransformedMaskByte transformedMaskByte) {
            assert !destroyed.get() : "trying to use a destroyed object";
            native_addBackground(this.nativeRef, transformedMaskByte);
        }

        private native void native_addBackground(long _nativeRef, TransformedMaskByte transformedMaskByte);

        @Override
        public void addExternalFaceData(@NonNull FaceDataSource source, @NonNull ArrayList<ExternalFaceData> data) {
            assert !destroyed.get() : "trying to use a destroyed object";
            // Both arguments go to native code in a single call, so the list stays paired with
            // this source.
            native_addExternalFaceData(this.nativeRef, source, data);
        }

        private native void native_addExternalFaceData(
                long _nativeRef,
                FaceDataSource source,
                ArrayList<ExternalFaceData> data
        );

        @Override
        public void addDepthMap(@NonNull DepthMap depthMap) {
            assert !destroyed.get() : "trying to use a destroyed object";
            native_addDepthMap(this.nativeRef, depthMap);
        }

        private native void native_addDepthMap(long _nativeRef, DepthMap depthMap);

        @Override
        public void addFrameNumber(long frameNumber) {
            assert !destroyed.get() : "trying to use a destroyed object";
            // The long is forwarded unchanged; the proxy does not check ordering or duplicates
            // across calls.
            native_addFrameNumber(this.nativeRef, frameNumber);
        }

        private native void native_addFrameNumber(long _nativeRef, long frameNumber);

        @Override
        public void addActionUnitsData(@NonNull ActionUnitsData au) {
            assert !destroyed.get() : "trying to use a destroyed object";
            native_addActionUnitsData(this.nativeRef, au);
        }

        private native void native_addActionUnitsData(long _nativeRef, ActionUnitsData au);

        @Override
        public void addFeatureParameters(@NonNull HashMap<FeatureId, ArrayList<FeatureParameter>> parameters) {
            assert !destroyed.get() : "trying to use a destroyed object";
            // The map is handed over whole; the proxy does no validation of its keys or parameter
            // lists.
            native_addFeatureParameters(this.nativeRef, parameters);
        }

        private native void native_addFeatureParameters(
                long _nativeRef,
                HashMap<FeatureId, ArrayList<FeatureParameter>> parameters
        );

        @Override
        public void addTimestampUs(double timestampUs) {
            assert !destroyed.get() : "trying to use a destroyed object";
            native_addTimestampUs(this.nativeRef, timestampUs);
        }

        private native void native_addTimestampUs(long _nativeRef, double timestampUs);

        @Nullable
        public static native FrameData create();
    }
}
