/*
 * GameMode bundles the settings of one game: providers for tunnel length, curvature, maximal speed
 * and difficulty, plus a goal, a repeat count and a rule for combining the results of the repeats.
 * A provider left null is not fixed by the mode; the player picks it, getOption reports which one,
 * and createPlayer and createTunnel put the player's optionValue in its place. The static fields
 * are the built-in modes, several of which also attach callbacks that change difficulty, speed or
 * curvature while the game runs. Static initializers run in the order they are written, so the
 * modes array follows the mode fields and the static block after it builds the lookup maps from
 * both.
 */
package com.pridalix.msa.game.mode;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pridalix.msa.core.CurrentFloat;
import com.pridalix.msa.core.CurrentFloat2;
import com.pridalix.msa.core.FloatProvider;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.game.Player;
import com.pridalix.msa.game.Tunnel;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.game.mode.goals.ChallengeGoal;
import com.pridalix.msa.game.mode.goals.DontHitWallSurvivalGoal;
import com.pridalix.msa.game.mode.goals.GoodieCollectionGoal;
import com.pridalix.msa.game.mode.goals.LongestSprintGoal;
import com.pridalix.msa.game.mode.goals.PenaltyTotalTimeGoal;
import com.pridalix.msa.game.mode.goals.SurvivalGoal;
import com.pridalix.msa.game.mode.goals.TimeRestrictionGoal;
import com.pridalix.msa.game.mode.goals.TotalTimeGoal;
import com.pridalix.msa.game.mode.goals.WatchYourGoodiesGoal;
import com.pridalix.msa.utils.Utils;

import java.util.HashMap;

/**
 * Container for all parameters specifying a single game (speed, length, etc).
 * Provides static implementations for special modes (time challenges, intro...)
 */
public class GameMode {

    /**
     * sum aggregation sums all elements and takes that value
     */
    public final static int SUM_AGGREGATION = 1;
    /**
     * min aggregation takes the minimum value
     */
    public final static int MIN_AGGREGATION = 0;

    /**
     * max aggregation returns the maximum value
     */
    public final static int MAX_AGGREGATION = 2;

    //A hash map that finds the index of a mode that is stored in the modes array
    public static HashMap<GameMode, Integer> modeToIndex = new HashMap<>();
    /**
     * Filled only from the modes array in the static block, so introMode, empty,
     * challengeOfTheDayMode and movieMode cannot be found here by id.
     */
    public static HashMap<String, GameMode> idToMode = new HashMap<>();
    //All normal goals
    public static GameGoal[] goals;
    /**
     * Both goal maps are built in the static block from the goals array; if two goals returned the
     * same name or id, the later one would replace the earlier entry.
     */
    public static HashMap<String, GameGoal> nameToGoal;
    public static HashMap<String, GameGoal> idToGoal;


    /**
     * Intro: every provider is fixed, so getOption returns null and no option is offered. The
     * TotalTimeGoal is subclassed so that the intro cannot finish early.
     */
    public static GameMode introMode = new GameMode("introMode", "Intro", "", new TextureRegion(Utils.getInstance().getTexture(Color.BLACK)), new TextureRegion(Utils.getInstance().getTexture(Color.GRAY)), new TextureRegion(Utils.getInstance().getTexture(Color.BLUE)),
            new FloatProvider.Constant(250f), new FloatProvider.Constant(0.5f), new FloatProvider.Constant(0.4f), new FloatProvider.Constant(0.5f), new TotalTimeGoal() {
        @Override
        public boolean canFinishEarly() {
            return false;
        }
    }, 1, SUM_AGGREGATION) {
        // Ranks a finished intro by time, where lower is better. For example, with goal points 30,
        // secondary points 45 and a total time of 40, the result is "top10currently"; at 50 it is
        // "tooslow".
        @Override
        public String getEndMessage(GameContext context) {
            // Any run that did not reach the finish gets "fail", however long it took.
            if (context.getTunnel().getFinish().isHit()) {
                if (context.getGameTimeTotal() < context.getGoalPoints())
                    return Management.getInstance().getTexts().get("firstcurrently");
                else if (context.getGameTimeTotal() < context.getSecondaryGoalPoints())
                    return Management.getInstance().getTexts().get("top10currently");
                else
                    return Management.getInstance().getTexts().get("tooslow");
            } else
                return Management.getInstance().getTexts().get(("fail"));
        }
    };

    /**
     * The curvature provider is null, so getOption returns Curvature and the player's value
     * becomes the curvature.
     */
    public static GameMode empty = new GameMode("", "", "",
            new TextureRegion(Utils.getInstance().getTexture(Color.BLACK)), new TextureRegion(Utils.getInstance().getTexture(Color.GRAY)), new TextureRegion(Utils.getInstance().getTexture(Color.BLUE)),
            new FloatProvider.Constant(200), null, new FloatProvider.Constant(0.6f), new FloatProvider.Constant(Float.NEGATIVE_INFINITY), new TotalTimeGoal(), 1, SUM_AGGREGATION);

    public static GameMode longDistance = new GameMode("longDistance",
            Management.getInstance().getTexts().get("longdistance"),
            Management.getInstance().getTexts().get("longdistancedesc"), new TextureRegion(Utils.getInstance().getTexture(Color.BLACK)), new TextureRegion(Utils.getInstance().getTexture(Color.GRAY)), new TextureRegion(Utils.getInstance().getTexture(Color.BLUE)),
            new FloatProvider.Constant(200), null, new FloatProvider.Constant(0.7f), new FloatProvider.Constant(Float.NEGATIVE_INFINITY), new TotalTimeGoal(), 1, SUM_AGGREGATION);

    /**
     * Played three times with MIN_AGGREGATION, so aggregateResults keeps the lowest of the three
     * results.
     */
    public static GameMode shortDistance = new GameMode("shortDistance",
            Management.getInstance().getTexts().get("shortdistance"),
            Management.getInstance().getTexts().get("shortdistancedesc"),new TextureRegion(Utils.getInstance().getTexture(Color.BLACK)), new TextureRegion(Utils.getInstance().getTexture(Color.GRAY)), new TextureRegion(Utils.getInstance().getTexture(Color.BLUE)),
            new FloatProvider.Constant(100), null, new FloatProvider.Constant(0.4f), new FloatProvider.Constant(Float.NEGATIVE_INFINITY), new TotalTimeGoal(), 3, MIN_AGGREGATION);

    /**
     * Difficulty is null while curvature is set, so getOption returns Difficulty. Speed is fixed,
     * and the current difficulty is raised by the callback below.
     */
    public static GameMode suddenDeath = new GameMode("suddenDeath", Management.getInstance().getTexts().get("suddendeath"),
            Management.getInstance().getTexts().get("suddendeathdesc"), new TextureRegion(Utils.getInstance().getTexture(Color.BLACK)), new TextureRegion(Utils.getInstance().getTexture(Color.GRAY)), new TextureRegion(Utils.getInstance().getTexture(Color.BLUE)),
            new FloatProvider.Constant(1500),  new FloatProvider.Constant(0.3f), new FloatProvider.Constant(0.3f), null, new SurvivalGoal(), 1,
            SUM_AGGREGATION).setCurrentDifficulty(new CurrentFloat() {
        @Override
        public float getFloat(float base, GameContext context) {
            // Stays at the base value for the first 60 seconds, then adds one for each further
            // minute with no cap. At 90 s it returns base + 0.5; at 180 s it returns base + 2.
            if (context.getGameTimeTotal() < 60)
                return base;
            else
                return base + ((context.getGameTimeTotal() - 60) / 60f);
        }
    }).setFixedSpeed(true);

    /**
     * Curvature is null, so the player picks the curvature, and the goal is a TimeRestrictionGoal.
     */
    public static GameMode goneIn60 = new GameMode("goneIn60", Management.getInstance().getTexts().get("goneIn60"),
            Management.getInstance().getTexts().get("goneIn60desc"), new TextureRegion(Utils.getInstance().getTexture(Color.BLACK)), new TextureRegion(Utils.getInstance().getTexture(Color.GRAY)), new TextureRegion(Utils.getInstance().getTexture(Color.BLUE)),
            new FloatProvider.Constant(500), null, new FloatProvider.Constant(0.6f), new FloatProvider.Constant(Float.NEGATIVE_INFINITY), new TimeRestrictionGoal(), 1, SUM_AGGREGATION);
    public static GameMode runningTheGauntlet = new GameMode("runningTheGauntlet", Management.getInstance().getTexts().get("runningTheGauntlet"),
            Management.getInstance().getTexts().get("runningTheGauntletdesc"), new TextureRegion(Utils.getInstance().getTexture(Color.BLACK)), new TextureRegion(Utils.getInstance().getTexture(Color.GRAY)), new TextureRegion(Utils.getInstance().getTexture(Color.BLUE)),
            new FloatProvider.Constant(800), null, new FloatProvider.Constant(0.4f), new FloatProvider.Constant(0.1f), new TimeRestrictionGoal(), 1,
            SUM_AGGREGATION).setCurrentDifficulty(new CurrentFloat() {
        @Override
        public float getFloat(float base, GameContext context) {
            // Both challenge end messages multiply x by the tunnel length to get a distance, so x
            // acts as the fraction of the tunnel already covered.
            float progress = context.getPlayer().getTunnelPosition().x;
            if (progress < 0.25f)
                return base;
            else {
                // The increase grows linearly from 0 at a quarter of the tunnel to 2 at its end.
                // At x = 0.625 it is (0.375 / 0.75) * 2 = 1, so a base of 0.1 becomes 1.1.
                float increase = ((progress - 0.25f) / 0.75f) * 2;
                return base + increase;
            }
        }
    });
    /**
     * Curvature and speed are fixed and difficulty is null, so getOption returns Difficulty.
     */
    public static GameMode penalty = new GameMode("penalty", Management.getInstance().getTexts().get("penalty"),
            Management.getInstance().getTexts().get("penaltydesc"), new TextureRegion(Utils.getInstance().getTexture(Color.BLACK)), new TextureRegion(Utils.getInstance().getTexture(Color.GRAY)), new TextureRegion(Utils.getInstance().getTexture(Color.BLUE)),
            new FloatProvider.Constant(200),  new FloatProvider.Constant(0.3f), new FloatProvider.Constant(0.4f), null, new PenaltyTotalTimeGoal(), 1, SUM_AGGREGATION);


    /**
     * Curvature and difficulty are set and maximal speed is null, so getOption returns
     * MaximalSpeed.
     */
    public static GameMode sedulousSquirrel = new GameMode("sedulousSquirrel", Management.getInstance().getTexts().get("sedulousSquirrel"),
            Management.getInstance().getTexts().get("sedulousSquirreldesc"), new TextureRegion(Utils.getInstance().getTexture(Color.BLACK)), new TextureRegion(Utils.getInstance().getTexture(Color.GRAY)), new TextureRegion(Utils.getInstance().getTexture(Color.BLUE)),
            new FloatProvider.Constant(200),  new FloatProvider.Constant(0.4f), null, new FloatProvider.Constant(Float.NEGATIVE_INFINITY), new GoodieCollectionGoal(), 1, SUM_AGGREGATION);

    public static GameMode watchGoodies = new GameMode("watchGoodies", Management.getInstance().getTexts().get("watchGoodies"),
            Management.getInstance().getTexts().get("watchGoodiesdesc"), new TextureRegion(Utils.getInstance().getTexture(Color.BLACK)), new TextureRegion(Utils.getInstance().getTexture(Color.GRAY)), new TextureRegion(Utils.getInstance().getTexture(Color.BLUE)),
            new FloatProvider.Constant(200),  new FloatProvider.Constant(0.4f), new FloatProvider.Constant(0.4f), null, new WatchYourGoodiesGoal(), 1, SUM_AGGREGATION);

    /**
     * Curvature is null, so the player picks it here as well.
     */
    public static GameMode naturalBornSprinter = new GameMode("naturalBornSprinter", Management.getInstance().getTexts().get("naturalBornSprinter"),
            Management.getInstance().getTexts().get("naturalBornSprinterdesc"), new TextureRegion(Utils.getInstance().getTexture(Color.BLACK)), new TextureRegion(Utils.getInstance().getTexture(Color.GRAY)), new TextureRegion(Utils.getInstance().getTexture(Color.BLUE)),
            new FloatProvider.Constant(200), null, new FloatProvider.Constant(0.6f), new FloatProvider.Constant(Float.NEGATIVE_INFINITY),
            new LongestSprintGoal(), 1, SUM_AGGREGATION);

    /**
     * Maximal speed is the only null provider, so getOption returns MaximalSpeed. Curvature and
     * speed both ramp up later in the tunnel through the two callbacks below.
     */
    public static GameMode surviveTheWall = new GameMode("surviveTheWall", Management.getInstance().getTexts().get("surviveTheWall"),
            Management.getInstance().getTexts().get("surviveTheWalldesc"), new TextureRegion(Utils.getInstance().getTexture(Color.BLACK)), new TextureRegion(Utils.getInstance().getTexture(Color.GRAY)), new TextureRegion(Utils.getInstance().getTexture(Color.BLUE)),
            new FloatProvider.Constant(400),  new FloatProvider.Constant(0.1f),
            null, new FloatProvider.Constant(0.1f), new DontHitWallSurvivalGoal(), 1,
            SUM_AGGREGATION).setCurvatureAdapt(new CurrentFloat2() {
        @Override
        public float getFloat(float base, float progress) {
            // Curvature rises linearly from base at progress 0.25 to exactly 1 at progress 1. With
            // a base of 0.1 at progress 0.625 this gives 0.1 + 0.9 * 0.5 = 0.55.
            if (progress < 0.25f)
                return base;
            else return base + (1 - base) * ((progress - 0.25f) / 0.75f);
        }
    }).setCurrentSpeed(new CurrentFloat() {
        @Override
        public float getFloat(float base, GameContext context) {
            // The same covered fraction of the tunnel as in the other progress-based callbacks.
            float progress = context.getPlayer().getTunnelPosition().x;
            if (progress < 0.5f)
                return base;
            else {
                // Rescales the second half of the tunnel to 0..1, so the speed adds up to 1 over
                // base by the end. At x = 0.75 it returns base + 0.5.
                progress = (progress - 0.5f) * 2;
                return base + progress;
            }
        }
    });

    /**
     * List of all regular modes.
     */
    public static GameMode[] modes = {shortDistance,
            longDistance,
            suddenDeath,
            goneIn60,
            runningTheGauntlet,
            penalty,
            sedulousSquirrel,
            watchGoodies,
            naturalBornSprinter,
            surviveTheWall
    };

    /**
     * Challenge mode: every provider is fixed, so getOption returns null. It is not in the modes
     * array, so neither lookup map contains it.
     */
    public static GameMode challengeOfTheDayMode = new GameMode("challengeOfTheDayMode", Management.getInstance().getTexts().get("challengeofday"),
            Management.getInstance().getTexts().get("competewith"), new TextureRegion(Utils.getInstance().getTexture(Color.BLACK)), new TextureRegion(Utils.getInstance().getTexture(Color.GRAY)), new TextureRegion(Utils.getInstance().getTexture(Color.BLUE)),
            new FloatProvider.Constant(1500),  new FloatProvider.Constant(0.1f), new FloatProvider.Constant(0.4f), new FloatProvider.Constant(0.1f), new ChallengeGoal(), 1,
            SUM_AGGREGATION) {
        @Override
        public String getEndMessage(GameContext context) {
            // Distance covered is the fraction of the tunnel times its length. Unlike the intro,
            // more is better here, so strict greater-than comparisons pick the message.
            float progress = context.getPlayer().getTunnelPosition().x * context.getTunnel().getDeformation().getTunnelLength();
            if (progress > context.getGoalPoints())
                return Management.getInstance().getTexts().get("firstcurrently");
            else if (progress > context.getSecondaryGoalPoints())
                return Management.getInstance().getTexts().get("top10currently");
            else
                return Management.getInstance().getTexts().get("notfarenough");
        }
    }.setCurvatureAdapt(new CurrentFloat2() {
        @Override
        public float getFloat(float base, float progress) {
            // Scaling by 1.5 moves the ramp earlier: it starts at a third of 0.25 of the tunnel
            // and reaches 1 at two thirds of it. Math.min keeps the curvature at 1 or below after
            // that. At x = 0.5, progress is 0.75, so a base of 0.1 gives 0.1 + 0.9 * (0.5 / 0.75)
            // = 0.7.
            progress *= 1.5f;
            if (progress < 0.25f)
                return base;
            else return Math.min(1, base + (1 - base) * ((progress - 0.25f) / 0.75f));
        }
    }).setCurrentDifficulty(new CurrentFloat() {
        @Override
        public float getFloat(float base, GameContext context) {
            // Same scaled progress as the curvature ramp. With a base of 0.1, the cap of 1 is
            // reached when the increase hits 0.9, that is at progress 0.5875, or x ≈ 0.39.
            float progress = context.getPlayer().getTunnelPosition().x * 1.5f;
            if (progress < 0.25f)
                return base;
            else {
                float increase = ((progress - 0.25f) / 0.75f) * 2;
                return Math.min(1, base + increase);
            }
        }
    });

    //Shorter variant of the challenge of the day mode that cannot finish early
    public static GameMode movieMode = new GameMode("challengeOfTheDayMode", Management.getInstance().getTexts().get("challengeofday"),
            Management.getInstance().getTexts().get("competewith"), new TextureRegion(Utils.getInstance().getTexture(Color.BLACK)), new TextureRegion(Utils.getInstance().getTexture(Color.GRAY)), new TextureRegion(Utils.getInstance().getTexture(Color.BLUE)),
            new FloatProvider.Constant(500),  new FloatProvider.Constant(0.3f), new FloatProvider.Constant(0.6f), new FloatProvider.Constant(0.4f), new ChallengeGoal() {
        // Together with the 500-unit length, this keeps the run going until the tunnel ends
        // instead of letting the goal stop it early.
        @Override
        public boolean canFinishEarly() {
            return false;
        }
    }, 1,
            SUM_AGGREGATION) {
        @Override
        public String getEndMessage(GameContext context) {
            // Same distance ranking as challengeOfTheDayMode, but measured against this mode's own
            // shorter tunnel.
            float progress = context.getPlayer().getTunnelPosition().x * context.getTunnel().getDeformation().getTunnelLength();
            if (progress > context.getGoalPoints())
                return Management.getInstance().getTexts().get("firstcurrently");
            else if (progress > context.getSecondaryGoalPoints())
                return Management.getInstance().getTexts().get("top10currently");
            else
                return Management.getInstance().getTexts().get("notfarenough");
        }
    };
    /**
     * Passed only to the Tunnel built by createTunnel; createOverviewTunnel uses the Tunnel
     * constructor without it.
     */
    private static final float sightDistance = 25f;

    static {
        // Each mode's index is its position in the modes array. GameMode does not override equals
        // or hashCode, so modeToIndex finds only these exact instances.
        for (int i = 0; i < modes.length; i++) {
            modeToIndex.put(modes[i], i);
            idToMode.put(modes[i].getId(), modes[i]);
        }
        //add all goals so that a lookup for them is possible
        goals = new GameGoal[]{new TotalTimeGoal(),
                new TimeRestrictionGoal(),
                new SurvivalGoal(),
                new PenaltyTotalTimeGoal(),
                new LongestSprintGoal(),
                new DontHitWallSurvivalGoal(), new WatchYourGoodiesGoal(),
                new GoodieCollectionGoal()
        };
        // goals is assigned just above, so the null-goal fallback in the float constructor works
        // only after this static block has run.
        nameToGoal = new HashMap<>();
        idToGoal = new HashMap<>();
        for (GameGoal g : goals) {
            nameToGoal.put(g.getName(), g);
            idToGoal.put(g.getId(), g);
        }
    }

    /**
     * Selects which of the three icon regions drawIcon paints.
     */
    public static enum IconMode {Normal, Deactivated, Highlighted}

    /**
     * 3 end messages
     */
    private String[] endMessages = {Management.getInstance().getTexts().get("fail"), Management.getInstance().getTexts().get("youdidit"), Management.getInstance().getTexts().get("almostperfect")};

    /**
     * The name of the game mode
     */
    private String name;
    /**
     * Short description displayed with the name.
     */
    private String description;
    //The icons for the different ui modes
    private TextureRegion normalIcon, deactivatedIcon, highlightedIcon;

    //Specify several parameters
    private FloatProvider lengthProvider;
    /**
     * A null value here, or in the two providers below, means the player supplies that parameter
     * through optionValue.
     */
    private FloatProvider curvatureProvider;
    private FloatProvider maximalSpeedProvider;
    private FloatProvider difficultyProvider;
    /**
     * Optional, with null meaning no curvature change. It receives the base curvature and the
     * progress, not the whole GameContext.
     */
    private CurrentFloat2 curvatureAdapt;

    /**
     * Defaults to a constant callback; createTunnel still checks for null because
     * setCurrentDifficulty accepts null.
     */
    private CurrentFloat currentDifficulty = new CurrentFloat.CurrentFloatConstant();
    /**
     * Handed straight to the Player together with fixedSpeed.
     */
    private CurrentFloat currentSpeed = new CurrentFloat.CurrentFloatConstant();

    //goal of the mode
    private GameGoal goal;


    //how often the mode should be played
    private int repeats;
    /**
     * Expected to be one of the three *_AGGREGATION constants; any other value makes
     * aggregateResults return results[0].
     */
    private int aggregation;

    //if the speed should be fix(only affected by player controlled acceleration/deacceleration)
    private boolean fixedSpeed = false;

    private String id;

    //Standard construtor
    public GameMode(float length, float curvature, float maximalSpeed, float difficulty, GameGoal goal) {
        // A null goal falls back to goals[0], the TotalTimeGoal instance built in the static
        // block.
        if (goal == null)
            goal = goals[0];
        // All four providers are set to constants below, so getOption returns null for such a
        // mode, and id stays null.
        name = Management.getInstance().getTexts().get("freeplay");
        description = "";
        normalIcon = new TextureRegion(Utils.getInstance().getTexture(Color.BLACK));
        deactivatedIcon = new TextureRegion(Utils.getInstance().getTexture(Color.GRAY));
        highlightedIcon = new TextureRegion(Utils.getInstance().getTexture(Color.BLUE));

        lengthProvider = new FloatProvider.Constant(length);
        curvatureProvider = new FloatProvider.Constant(curvature);
        maximalSpeedProvider = new FloatProvider.Constant(maximalSpeed);
        difficultyProvider = new FloatProvider.Constant(difficulty);
        this.goal = goal;

        repeats = 1;
        // SUM_AGGREGATION has no effect with a single repeat.
        aggregation = SUM_AGGREGATION;
    }

    /**
     * Only the curvature, maximal speed and difficulty providers may be null. lengthProvider is
     * read unconditionally by both tunnel factories.
     */
    public GameMode(String id, String name, String description, TextureRegion normalIcon, TextureRegion deactivatedIcon, TextureRegion highlightedIcon, FloatProvider lengthProvider, FloatProvider curvatureProvider, FloatProvider maximalSpeedProvider, FloatProvider difficultyProvider, GameGoal goal, int repeats, int resultAggregation) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.normalIcon = normalIcon;
        this.deactivatedIcon = deactivatedIcon;
        this.highlightedIcon = highlightedIcon;
        this.lengthProvider = lengthProvider;
        this.curvatureProvider = curvatureProvider;
        this.maximalSpeedProvider = maximalSpeedProvider;
        this.difficultyProvider = difficultyProvider;
        this.goal = goal;
        this.repeats = repeats;
        aggregation = resultAggregation;
    }

    /**
     * The setters return this so that they can be chained onto a constructor call in a static
     * field initializer.
     */
    public GameMode setCurrentDifficulty(CurrentFloat currentDifficulty) {
        this.currentDifficulty = currentDifficulty;
        return this;
    }

    public GameMode setCurrentSpeed(CurrentFloat currentSpeed) {
        this.currentSpeed = currentSpeed;
        return this;
    }

    public GameMode setCurvatureAdapt(CurrentFloat2 curvatureAdapt) {
        this.curvatureAdapt = curvatureAdapt;
        return this;
    }

    public GameMode setFixedSpeed(boolean fixedSpeed) {
        this.fixedSpeed = fixedSpeed;
        return this;
    }

    /*
        GETTER AND SETTER
     */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * A null mode makes the enum switch throw a NullPointerException.
     */
    public void drawIcon(Batch batch, float x, float y, float w, float h, IconMode mode) {
        switch (mode) {
            case Normal:
                batch.draw(normalIcon, x, y, w, h);
                break;
            case Deactivated:
                batch.draw(deactivatedIcon, x, y, w, h);
                break;
            case Highlighted:
                batch.draw(highlightedIcon, x, y, w, h);
                break;
        }
    }

    /**
     * Determines which parameter can be set by the player
     */
    public GameOption getOption() {
        // Checks curvature, then difficulty, then maximal speed, and reports the first null one.
        // If several providers were null, all of them would still receive the same optionValue in
        // createPlayer and createTunnel.
        return curvatureProvider == null ? GameOption.Curvature : (difficultyProvider == null ? GameOption.Difficulty : (maximalSpeedProvider == null ? GameOption.MaximalSpeed : null));
    }

    /**
     * The hash is passed to each provider, so the same hash gives the same player settings.
     */
    public Player createPlayer(long hash, float optionValue) {
        float maxSpeed =
                maximalSpeedProvider == null ? optionValue : maximalSpeedProvider.getFloat(hash);

        // Maps the speed setting linearly onto the player's maximal speed: 0.4 becomes 0.4 * 2.5 +
        // 2.5 = 3.5, and 0 becomes 2.5. Curvature is passed through unchanged.
        return new Player(fixedSpeed, currentSpeed, maxSpeed * 2.5f + 2.5f, curvatureProvider != null ? curvatureProvider.getFloat(hash) : optionValue);
    }

    /**
     * creates a tunnel
     *
     * @param hash        the hash
     * @param optionValue the selected option(if this is a custom mode)
     * @return new instance
     */
    public Tunnel createTunnel(long hash, float optionValue) {
        // Each parameter takes either the provider's value for this hash or the player's
        // optionValue, matching what getOption reported.
        float curvature =
                curvatureProvider == null ? optionValue : curvatureProvider.getFloat(hash);
        float difficultyValue =
                difficultyProvider == null ? optionValue : difficultyProvider.getFloat(hash);
        float length = lengthProvider.getFloat(hash);
        // The goal's squirrel flag is passed to Difficulty along with the two chosen values.
        Difficulty difficulty = new Difficulty(difficultyValue, curvature, goal.isSquirrelMode());
        // The in-game difficulty callback is attached only here. The overview tunnel leaves it
        // out, while both builders attach the curvature callback.
        if (currentDifficulty != null)
            difficulty.setDifficultyIncr(currentDifficulty);
        if (curvatureAdapt != null)
            difficulty.setCurvatureIncr(curvatureAdapt);
        return new Tunnel(hash, difficulty, length, sightDistance);
    }

    /**
     * a tunnel needed for creating the tunnel icons on the overview
     *
     * @param hash        the hash
     * @param optionValue the selected option(if this is a custom mode)
     * @return new instance
     */
    public Tunnel createOverviewTunnel(long hash, float optionValue) {
        // Resolves curvature, difficulty and length the same way as createTunnel, but builds a
        // lighter tunnel for the icons.
        float curvature =
                curvatureProvider == null ? optionValue : curvatureProvider.getFloat(hash);
        float difficultyValue =
                difficultyProvider == null ? optionValue : difficultyProvider.getFloat(hash);
        float length = lengthProvider.getFloat(hash);
        Difficulty difficulty = new Difficulty(difficultyValue, curvature, goal.isSquirrelMode());
        if (curvatureAdapt != null)
            difficulty.setCurvatureIncr(curvatureAdapt);
        return new Tunnel(hash, difficulty, length);
    }

    public GameGoal getGoal() {
        return goal;
    }

    public int getRepeats() {
        return repeats;
    }

    /**
     * results must have at least one element, because results[0] is read first. For [30, 25, 28],
     * SUM gives 83, MIN gives 25 and MAX gives 30.
     */
    public float aggregateResults(float[] results) {
        float result = results[0];
        if (aggregation == SUM_AGGREGATION) {
            for (int i = 1; i < results.length; i++)
                result += results[i];
            return result;
        } else if (aggregation == MIN_AGGREGATION) {
            for (int i = 1; i < results.length; i++)
                result = Math.min(result, results[i]);
        } else if (aggregation == MAX_AGGREGATION) {
            for (int i = 1; i < results.length; i++)
                result = Math.max(result, results[i]);
        }
        return result;
    }

    public FloatProvider getLengthProvider() {
        return lengthProvider;
    }

    public FloatProvider getCurvatureProvider() {
        return curvatureProvider;
    }

    public FloatProvider getMaximalSpeedProvider() {
        return maximalSpeedProvider;
    }

    public FloatProvider getDifficultyProvider() {
        return difficultyProvider;
    }

    /**
     * The message displayed when the game ends
     *
     * @param context the end play context
     * @return the message to display
     */
    public String getEndMessage(GameContext context) {
        // The first game uses its own pair of texts and ignores the secondary and save outcomes.
        if (context.isFirstGame()) {
            return context.isSuccess() ? Management.getInstance().getTexts().get("looksgood") : Management.getInstance().getTexts().get("fail");
        } else {
            // On later games, a full or saved success shows endMessages[1], a secondary success
            // shows endMessages[2], and anything else shows "fail".
            if (context.isSuccess() || context.isSuccessSave())
                return endMessages[1];
            else {
                return context.isSecondarySuccess() ? endMessages[2] : endMessages[0];
            }
        }
    }

    /**
     * A first game counts only full success. Later games also accept a secondary success, while
     * isSuccessSave, which getEndMessage accepts, is not checked here.
     */
    public boolean isSuccessfulEnd(GameContext context) {
        if (context.isFirstGame()) {
            return context.isSuccess();
        } else {
            return context.isSuccess() || context.isSecondarySuccess();
        }
    }

    /**
     * Result for finishing the game via cancel button. Adjust based on if the goal is better high or low
     */
    public float getCancelResult() {
        // A cancelled game gets the worst value for the goal's direction: negative infinity when
        // higher is better, positive infinity otherwise, so any real result ranks above it.
        return goal.isGreaterBetter() ? Float.NEGATIVE_INFINITY : Float.POSITIVE_INFINITY;
    }

}
