/*
 * Supplies two things: an encoder table that configure writes into an EncoderConfig, mapping each
 * record or helper class to its encoder singleton, and a Transform that treats its input as a byte
 * array. A shared instance with kind 1 is built at class load, and getInstance lazily creates a
 * second one with kind 0 under the class lock. configure does not depend on kind, and each call
 * registers the same fixed set of pairs again.
 */
package app.core;

import app.collections.CoveRecord;
import app.collections.CurrentRecord;
import app.collections.CypressRecord;
import app.config.EncoderConfig;
import app.format.Transform;
import app.records.VineRecord;

public final class ProtoEncoderRegistry implements Transform {

    /**
     * Created once during class initialization, so it is available without calling getInstance.
     */
    public static final ProtoEncoderRegistry BYTE_ARRAY_TRANSFORM;

    /**
     * Null until getInstance first runs. After that, it is only replaced if it is reset to null.
     */
    public static ProtoEncoderRegistry instance;

    /**
     * Stored at construction and read only by the switch in apply.
     */
    public final int kind;

    static {
        ProtoEncoderRegistry registry = new ProtoEncoderRegistry(1);
        BYTE_ARRAY_TRANSFORM = registry;
    }

    public ProtoEncoderRegistry(int kind) {
        this.kind = kind;
    }

    /**
     * The check and the assignment run inside a block synchronized on the class, so concurrent
     * first calls create a single kind 0 instance.
     */
    public static synchronized void getInstance() {
        synchronized (ProtoEncoderRegistry.class) {
            if (instance == null) {
                instance = new ProtoEncoderRegistry(0);
            }
        }
    }

    /**
     * Reading each encoder's INSTANCE here initializes that encoder class on first use, so the
     * first configure call also runs their static setup. Each class is listed once, so no two
     * entries in this method compete for the same key.
     */
    public void configure(EncoderConfig config) {
        config.register(AcornRecord.class, AcornEncoder.INSTANCE);
        config.register(AlderRecord.class, AlderEncoder.INSTANCE);
        config.register(AnchorRecord.class, AnchorEncoder.INSTANCE);
        config.register(AnvilRecord.class, AnvilEncoder.INSTANCE);
        config.register(ApexRecord.class, ApexEncoder.INSTANCE);
        config.register(ArborRecord.class, ArborEncoder.INSTANCE);
        config.register(ArchRecord.class, ArchEncoder.INSTANCE);
        config.register(ArrowRecord.class, ArrowEncoder.INSTANCE);
        config.register(AshRecord.class, AshEncoder.INSTANCE);
        config.register(AspenRecord.class, AspenEncoder.INSTANCE);
        config.register(AtlasRecord.class, AtlasEncoder.INSTANCE);
        // The only key taken from a library package rather than from this program's own classes.
        config.register(androidx.datastore.preferences.protobuf.q0_2.class, DatastoreProtoEncoder.INSTANCE);
        config.register(AuroraRecord.class, AuroraEncoder.INSTANCE);
        config.register(BadgeRecord.class, BadgeEncoder.INSTANCE);
        config.register(BannerRecord.class, BannerEncoder.INSTANCE);
        config.register(BarleyRecord.class, BarleyEncoder.INSTANCE);
        config.register(BasaltRecord.class, BasaltEncoder.INSTANCE);
        config.register(BeaconRecord.class, BeaconEncoder.INSTANCE);
        // UnsupportedRecord is routed to UnsupportedTypeHandler, whose handle always throws, so
        // encoding such a record fails. Touching its INSTANCE here also triggers its static
        // registration of three ProtoMessage handlers.
        config.register(UnsupportedRecord.class, UnsupportedTypeHandler.INSTANCE);
        config.register(BeamRecord.class, BeamEncoder.INSTANCE);
        config.register(BirchRecord.class, BirchEncoder.INSTANCE);
        config.register(BlossomRecord.class, BlossomEncoder.INSTANCE);
        config.register(BoltRecord.class, BoltEncoder.INSTANCE);
        config.register(BorderRecord.class, BorderEncoder.INSTANCE);
        config.register(BoulderRecord.class, BoulderEncoder.INSTANCE);
        config.register(BrambleRecord.class, BrambleEncoder.INSTANCE);
        config.register(BreezeRecord.class, BreezeEncoder.INSTANCE);
        config.register(BridgeRecord.class, BridgeEncoder.INSTANCE);
        config.register(BrookRecord.class, BrookEncoder.INSTANCE);
        config.register(CabinRecord.class, CabinEncoder.INSTANCE);
        config.register(CanyonRecord.class, CanyonEncoder.INSTANCE);
        config.register(CapeRecord.class, CapeEncoder.INSTANCE);
        config.register(CascadeRecord.class, CascadeEncoder.INSTANCE);
        config.register(CedarRecord.class, CedarEncoder.INSTANCE);
        config.register(ChalkRecord.class, ChalkEncoder.INSTANCE);
        config.register(ChannelRecord.class, ChannelEncoder.INSTANCE);
        config.register(ChapelRecord.class, ChapelEncoder.INSTANCE);
        config.register(CliffRecord.class, CliffEncoder.INSTANCE);
        config.register(CloverRecord.class, CloverEncoder.INSTANCE);
        // Besides record types, the table also keys several classes from this package, such as
        // SetHashing, EventTracker, ParcelWriter and the static helper classes further down, each
        // to its own encoder singleton.
        config.register(SetHashing.class, SetHashingEncoder.INSTANCE);
        config.register(CobaltRecord.class, CobaltEncoder.INSTANCE);
        config.register(CometRecord.class, CometEncoder.INSTANCE);
        config.register(EventTracker.class, EventTrackerEncoder.INSTANCE);
        config.register(CompassRecord.class, CompassEncoder.INSTANCE);
        config.register(CoralRecord.class, CoralEncoder.INSTANCE);
        config.register(CoveRecord.class, CoveEncoder.INSTANCE);
        config.register(CraterRecord.class, CraterEncoder.INSTANCE);
        config.register(CrestRecord.class, CrestEncoder.INSTANCE);
        config.register(CrystalRecord.class, CrystalEncoder.INSTANCE);
        config.register(CurrentRecord.class, CurrentEncoder.INSTANCE);
        config.register(CypressRecord.class, CypressEncoder.INSTANCE);
        config.register(DawnRecord.class, DawnEncoder.INSTANCE);
        config.register(DeltaRecord.class, DeltaEncoder.INSTANCE);
        config.register(DuneRecord.class, DuneEncoder.INSTANCE);
        config.register(DuskRecord.class, DuskEncoder.INSTANCE);
        config.register(EmberRecord.class, EmberEncoder.INSTANCE);
        config.register(FalconRecord.class, FalconEncoder.INSTANCE);
        config.register(FernRecord.class, FernEncoder.INSTANCE);
        config.register(ParcelWriter.class, ParcelWriterEncoder.INSTANCE);
        config.register(FieldRecord.class, FieldEncoder.INSTANCE);
        config.register(FjordRecord.class, FjordEncoder.INSTANCE);
        config.register(FlintRecord.class, FlintEncoder.INSTANCE);
        config.register(ForestRecord.class, ForestEncoder.INSTANCE);
        config.register(FountainRecord.class, FountainEncoder.INSTANCE);
        config.register(FrostRecord.class, FrostEncoder.INSTANCE);
        config.register(GarnetRecord.class, GarnetEncoder.INSTANCE);
        config.register(GeyserRecord.class, GeyserEncoder.INSTANCE);
        config.register(GlacierRecord.class, GlacierEncoder.INSTANCE);
        config.register(GladeRecord.class, GladeEncoder.INSTANCE);
        config.register(GraniteRecord.class, GraniteEncoder.INSTANCE);
        config.register(GroveRecord.class, GroveEncoder.INSTANCE);
        config.register(GullRecord.class, GullEncoder.INSTANCE);
        config.register(HarborRecord.class, HarborEncoder.INSTANCE);
        config.register(HawkRecord.class, HawkEncoder.INSTANCE);
        config.register(HazelRecord.class, HazelEncoder.INSTANCE);
        config.register(HeathRecord.class, HeathEncoder.INSTANCE);
        config.register(HeronRecord.class, HeronEncoder.INSTANCE);
        config.register(HillRecord.class, HillEncoder.INSTANCE);
        config.register(HorizonRecord.class, HorizonEncoder.INSTANCE);
        config.register(IslandRecord.class, IslandEncoder.INSTANCE);
        config.register(IvoryRecord.class, IvoryEncoder.INSTANCE);
        config.register(IvyRecord.class, IvyEncoder.INSTANCE);
        config.register(JadeRecord.class, JadeEncoder.INSTANCE);
        config.register(JasperRecord.class, JasperEncoder.INSTANCE);
        config.register(JuniperRecord.class, JuniperEncoder.INSTANCE);
        config.register(KestrelRecord.class, KestrelEncoder.INSTANCE);
        config.register(LagoonRecord.class, LagoonEncoder.INSTANCE);
        config.register(LakeRecord.class, LakeEncoder.INSTANCE);
        config.register(LanternRecord.class, LanternEncoder.INSTANCE);
        config.register(LarchRecord.class, LarchEncoder.INSTANCE);
        config.register(LaurelRecord.class, LaurelEncoder.INSTANCE);
        config.register(LavaRecord.class, LavaEncoder.INSTANCE);
        config.register(LedgeRecord.class, LedgeEncoder.INSTANCE);
        config.register(LichenRecord.class, LichenEncoder.INSTANCE);
        config.register(LilyRecord.class, LilyEncoder.INSTANCE);
        config.register(LindenRecord.class, LindenEncoder.INSTANCE);
        // Indexes is the helper ArrayBackedList uses for bounds checks. Here it is only a key that
        // is paired with IndexesEncoder.
        config.register(Indexes.class, IndexesEncoder.INSTANCE);
        config.register(LotusRecord.class, LotusEncoder.INSTANCE);
        config.register(LynxRecord.class, LynxEncoder.INSTANCE);
        config.register(MapleRecord.class, MapleEncoder.INSTANCE);
        config.register(MarbleRecord.class, MarbleEncoder.INSTANCE);
        config.register(MarshRecord.class, MarshEncoder.INSTANCE);
        config.register(MeadowRecord.class, MeadowEncoder.INSTANCE);
        config.register(MesaRecord.class, MesaEncoder.INSTANCE);
        config.register(MicaRecord.class, MicaEncoder.INSTANCE);
        config.register(MistRecord.class, MistEncoder.INSTANCE);
        config.register(MossRecord.class, MossEncoder.INSTANCE);
        config.register(NectarRecord.class, NectarEncoder.INSTANCE);
        config.register(NovaRecord.class, NovaEncoder.INSTANCE);
        config.register(ResultFactory.class, ResultFactoryEncoder.INSTANCE);
        config.register(OakRecord.class, OakEncoder.INSTANCE);
        config.register(OasisRecord.class, OasisEncoder.INSTANCE);
        config.register(ObsidianRecord.class, ObsidianEncoder.INSTANCE);
        config.register(OceanRecord.class, OceanEncoder.INSTANCE);
        config.register(OnyxRecord.class, OnyxEncoder.INSTANCE);
        config.register(OpalRecord.class, OpalEncoder.INSTANCE);
        config.register(OrchardRecord.class, OrchardEncoder.INSTANCE);
        config.register(OspreyRecord.class, OspreyEncoder.INSTANCE);
        config.register(OtterRecord.class, OtterEncoder.INSTANCE);
        config.register(PalmRecord.class, PalmEncoder.INSTANCE);
        config.register(PebbleRecord.class, PebbleEncoder.INSTANCE);
        config.register(PeakRecord.class, PeakEncoder.INSTANCE);
        config.register(PearlRecord.class, PearlEncoder.INSTANCE);
        config.register(PineRecord.class, PineEncoder.INSTANCE);
        config.register(PlainRecord.class, PlainEncoder.INSTANCE);
        config.register(PlumeRecord.class, PlumeEncoder.INSTANCE);
        config.register(PoplarRecord.class, PoplarEncoder.INSTANCE);
        config.register(PrairieRecord.class, PrairieEncoder.INSTANCE);
        config.register(QuartzRecord.class, QuartzEncoder.INSTANCE);
        config.register(QuillRecord.class, QuillEncoder.INSTANCE);
        config.register(RainRecord.class, RainEncoder.INSTANCE);
        config.register(RavenRecord.class, RavenEncoder.INSTANCE);
        config.register(ReefRecord.class, ReefEncoder.INSTANCE);
        config.register(RidgeRecord.class, RidgeEncoder.INSTANCE);
        config.register(RiverRecord.class, RiverEncoder.INSTANCE);
        config.register(RobinRecord.class, RobinEncoder.INSTANCE);
        config.register(RowanRecord.class, RowanEncoder.INSTANCE);
        config.register(RubyRecord.class, RubyEncoder.INSTANCE);
        config.register(SageRecord.class, SageEncoder.INSTANCE);
        config.register(SandRecord.class, SandEncoder.INSTANCE);
        config.register(SapphireRecord.class, SapphireEncoder.INSTANCE);
        config.register(ShaleRecord.class, ShaleEncoder.INSTANCE);
        config.register(BooleanCallback.class, BooleanCallbackEncoder.INSTANCE);
        config.register(ShoreRecord.class, ShoreEncoder.INSTANCE);
        config.register(SierraRecord.class, SierraEncoder.INSTANCE);
        config.register(SlateRecord.class, SlateEncoder.INSTANCE);
        config.register(SnowRecord.class, SnowEncoder.INSTANCE);
        config.register(SpruceRecord.class, SpruceEncoder.INSTANCE);
        config.register(DisplayCorners.class, DisplayCornersEncoder.INSTANCE);
        config.register(SpringRecord.class, SpringEncoder.INSTANCE);
        config.register(SpireRecord.class, SpireEncoder.INSTANCE);
        config.register(StarRecord.class, StarEncoder.INSTANCE);
        config.register(StoneRecord.class, StoneEncoder.INSTANCE);
        config.register(StormRecord.class, StormEncoder.INSTANCE);
        config.register(StreamRecord.class, StreamEncoder.INSTANCE);
        config.register(SummitRecord.class, SummitEncoder.INSTANCE);
        config.register(SwallowRecord.class, SwallowEncoder.INSTANCE);
        config.register(ThistleRecord.class, ThistleEncoder.INSTANCE);
        config.register(ThornRecord.class, ThornEncoder.INSTANCE);
        config.register(ThunderRecord.class, ThunderEncoder.INSTANCE);
        config.register(TideRecord.class, TideEncoder.INSTANCE);
        config.register(TimberRecord.class, TimberEncoder.INSTANCE);
        config.register(TopazRecord.class, TopazEncoder.INSTANCE);
        config.register(TrailRecord.class, TrailEncoder.INSTANCE);
        config.register(TundraRecord.class, TundraEncoder.INSTANCE);
        config.register(ValleyRecord.class, ValleyEncoder.INSTANCE);
        config.register(VaporRecord.class, VaporEncoder.INSTANCE);
        config.register(VineRecord.class, VineEncoder.INSTANCE);
        config.register(VioletRecord.class, VioletEncoder.INSTANCE);
        config.register(WaveRecord.class, WaveEncoder.INSTANCE);
        config.register(WillowRecord.class, WillowEncoder.INSTANCE);
        config.register(WindRecord.class, WindEncoder.INSTANCE);
        config.register(WrenRecord.class, WrenEncoder.INSTANCE);
        config.register(YarrowRecord.class, YarrowEncoder.INSTANCE);
        config.register(ZephyrRecord.class, ZephyrEncoder.INSTANCE);
        config.register(AmberRecord.class, AmberEncoder.INSTANCE);
        config.register(BasinRecord.class, BasinEncoder.INSTANCE);
        config.register(BayRecord.class, BayEncoder.INSTANCE);
        config.register(BluffRecord.class, BluffEncoder.INSTANCE);
        config.register(BrineRecord.class, BrineEncoder.INSTANCE);
        config.register(BriarRecord.class, BriarEncoder.INSTANCE);
        config.register(CinderRecord.class, CinderEncoder.INSTANCE);
        config.register(CloudRecord.class, CloudEncoder.INSTANCE);
        config.register(CopperRecord.class, CopperEncoder.INSTANCE);
        config.register(CreekRecord.class, CreekEncoder.INSTANCE);
        // TemplateFormatter, UsageAccess, VpnRecovery and NullChecks are keyed the same way as the
        // records, each to an encoder named after it.
        config.register(TemplateFormatter.class, TemplateFormatterEncoder.INSTANCE);
        config.register(DaleRecord.class, DaleEncoder.INSTANCE);
        config.register(DriftRecord.class, DriftEncoder.INSTANCE);
        config.register(ElmRecord.class, ElmEncoder.INSTANCE);
        config.register(FenRecord.class, FenEncoder.INSTANCE);
        config.register(FinchRecord.class, FinchEncoder.INSTANCE);
        config.register(UsageAccess.class, UsageAccessEncoder.INSTANCE);
        config.register(GaleRecord.class, GaleEncoder.INSTANCE);
        config.register(GlenRecord.class, GlenEncoder.INSTANCE);
        config.register(VpnRecovery.class, VpnRecoveryEncoder.INSTANCE);
        config.register(GorgeRecord.class, GorgeEncoder.INSTANCE);
        config.register(GrainRecord.class, GrainEncoder.INSTANCE);
        config.register(GravelRecord.class, GravelEncoder.INSTANCE);
        config.register(HazeRecord.class, HazeEncoder.INSTANCE);
        config.register(NullChecks.class, NullChecksEncoder.INSTANCE);
    }

    @Override
    public Object apply(Object input) {
        switch (this.kind) {
            case 2:
                return (byte[]) input;

            default:
                return (byte[]) input;
        }
    }
}
