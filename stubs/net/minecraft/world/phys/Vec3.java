// Stand-in for Minecraft's double vector.
package net.minecraft.world.phys;

public class Vec3 {
    public static final Vec3 f_82478_ = new Vec3(0, 0, 0);
    public static final Vec3 ZERO = f_82478_;
    public final double f_82479_;
    public final double f_82480_;
    public final double f_82481_;
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        f_82479_ = x;
        f_82480_ = y;
        f_82481_ = z;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double m_7096_() { return f_82479_; }
    public double m_7098_() { return f_82480_; }
    public double m_7094_() { return f_82481_; }
    public double x() { return f_82479_; }
    public double y() { return f_82480_; }
    public double z() { return f_82481_; }

    public Vec3 m_82549_(Vec3 o) { return new Vec3(f_82479_ + o.f_82479_, f_82480_ + o.f_82480_, f_82481_ + o.f_82481_); }
    public Vec3 add(Vec3 o) { return m_82549_(o); }
    public Vec3 m_82520_(double x, double y, double z) { return new Vec3(f_82479_ + x, f_82480_ + y, f_82481_ + z); }
    public Vec3 add(double x, double y, double z) { return m_82520_(x, y, z); }
    public Vec3 m_82546_(Vec3 o) { return new Vec3(f_82479_ - o.f_82479_, f_82480_ - o.f_82480_, f_82481_ - o.f_82481_); }
    public Vec3 subtract(Vec3 o) { return m_82546_(o); }
    public Vec3 m_82490_(double s) { return new Vec3(f_82479_ * s, f_82480_ * s, f_82481_ * s); }
    public Vec3 scale(double s) { return m_82490_(s); }
    public Vec3 m_82542_(double x, double y, double z) { return new Vec3(f_82479_ * x, f_82480_ * y, f_82481_ * z); }
    public double m_82526_(Vec3 o) { return f_82479_ * o.f_82479_ + f_82480_ * o.f_82480_ + f_82481_ * o.f_82481_; }
    public double dot(Vec3 o) { return m_82526_(o); }
    public double m_82556_() { return m_82526_(this); }
    public double lengthSqr() { return m_82556_(); }
    public double m_82553_() { return Math.sqrt(m_82556_()); }
    public double length() { return m_82553_(); }
    public double m_165925_() { return f_82479_ * f_82479_ + f_82481_ * f_82481_; }
    public double horizontalDistanceSqr() { return m_165925_(); }

    public Vec3 m_82541_() {
        double len = m_82553_();
        return len < 1.0E-4 ? f_82478_ : new Vec3(f_82479_ / len, f_82480_ / len, f_82481_ / len);
    }

    public Vec3 normalize() { return m_82541_(); }
    public double m_82557_(Vec3 o) { return m_82546_(o).m_82556_(); }
    public double distanceToSqr(Vec3 o) { return m_82557_(o); }
    public double m_82554_(Vec3 o) { return Math.sqrt(m_82557_(o)); }
    public double distanceTo(Vec3 o) { return m_82554_(o); }

    public static Vec3 m_82512_(net.minecraft.core.Vec3i p) { return new Vec3(p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5); }
    public static Vec3 atCenterOf(net.minecraft.core.Vec3i p) { return m_82512_(p); }
    public static Vec3 m_82539_(net.minecraft.core.Vec3i p) { return new Vec3(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5); }
    public static Vec3 atBottomCenterOf(net.minecraft.core.Vec3i p) { return m_82539_(p); }

    /**
     * Compares with ==, so 0.0 equals -0.0 and NaN never equals itself; Minecraft's Vec3 uses
     * Double.compare on each axis, which gives the opposite result in both cases.
     */
    @Override public boolean equals(Object o) { return o instanceof Vec3 v && v.f_82479_ == f_82479_ && v.f_82480_ == f_82480_ && v.f_82481_ == f_82481_; }
    @Override public int hashCode() { return Double.hashCode(f_82479_) * 31 * 31 + Double.hashCode(f_82480_) * 31 + Double.hashCode(f_82481_); }
    @Override public String toString() { return "(" + f_82479_ + ", " + f_82480_ + ", " + f_82481_ + ")"; }
}
