public class cGame extends GLLib
{
  // ********************************************************************
  // game globals
  // ********************************************************************
  static short[] s_soundData;
  static short[] s_cameraData;
  static short[] s_hintData;
  static short[] s_spDatas = new short[128];
  static short[] s_limitData;
  static GLLibPlayer[] s_levelAddsAnim;
  static int[] s_levelAddsAnimPos;
  static int[] s_levelAddsFrame;
  static int[] s_levelAddsAnimOffset;
  static int[] s_levelAddsFrameOffset;
  static void freeLevelAdds()
  {
    if (s_levelAddsAnim!=null)
    {
      // Elements are cleared before the array reference is dropped.
      for (int i=0;i<s_levelAddsAnim.length;i++)
        s_levelAddsAnim[i]=null;
      s_levelAddsAnim=null;
    }
    s_levelAddsAnimPos=null;
    s_levelAddsFrame=null;
    s_levelAddsAnimOffset=null;
    s_levelAddsFrameOffset=null;
  }

  public static int[] s_destructibles;
  public static ASprite[] s_test2_sprites;

  static int s_currentLevel;

  // cinematic
  static cEntity s_game_player;
  public static boolean s_isCinematicRunning;
  public static int s_prayCounter = 0;

  public static int s_znGridWidth;
  public static int s_znGridHeight;
  static short[] s_znGrid;
  public static short[] s_zones;

  public static void paintWall(int x_, int y_, int w_, int h_, int cameraX_, int cameraY_) {
      ASprite wall = s_test2_sprites[27];

      // Anchored at bottom center: the frame is drawn at the middle of the zone's bottom edge.
      int spr_x = x_ + w_/2;
      int spr_y = y_ + h_;
      wall.PaintFrame(g, 0, spr_x - cameraX_, spr_y - cameraY_, 0);
  }

  public static void paintTotem(int x_, int y_, int w_, int h_, int cameraX_, int cameraY_) {
    ASprite totem = s_test2_sprites[12];

    int px = s_game_player.m_rX0;
    int py = s_game_player.m_rY0;
    int pw = s_game_player.m_rX1 - s_game_player.m_rX0;
    int ph = s_game_player.m_rY1 - s_game_player.m_rY0;

    int spr_x = x_ + w_/2;
    int spr_y = y_ + h_;
    totem.SetCurrentPalette(0);
    // draw sprite, highlighted when the player stands on the active spawn totem
    if(comRectIntersectRect(x_, y_, w_, h_, px, py, pw, ph) &&
    cEntity.s_playerSpawnX == Math_IntToFixedPoint(spr_x) && cEntity.s_playerSpawnY == Math_IntToFixedPoint(spr_y)) {
      totem.SetCurrentPalette(1);
      totem.PaintFrame(g, 0, spr_x-cameraX_, spr_y-cameraY_, 0);
    }
    else {
      totem.PaintFrame(g, 0, spr_x-cameraX_, spr_y-cameraY_, 0);
    }
  }

  public static void paintNonInteractifTotem(int x_, int y_, int w_, int h_, int cameraX_, int cameraY_)
  {
    ASprite totem = s_test2_sprites[12];

    int spr_x = x_ + w_/2;
    int spr_y = y_ + h_;
      totem.SetCurrentPalette(1);
      totem.PaintAFrame(g, 4, 0, spr_x-cameraX_, spr_y-cameraY_, 0);
  }

  public static void paintInteractiveTotem(int x_, int y_, int w_, int h_, int cameraX_, int cameraY_)
  {
    ASprite totem = s_test2_sprites[12];

    int px = s_game_player.m_rX0;
    int py = s_game_player.m_rY0;
    int pw = s_game_player.m_rX1 - s_game_player.m_rX0;
    int ph = s_game_player.m_rY1 - s_game_player.m_rY0;

    int spr_x = x_ + w_/2;
    int spr_y = y_ + h_;
    totem.SetCurrentPalette(0);
      // draw sprite
      if(comRectIntersectRect(x_, y_, w_, h_, px, py, pw, ph))
      {
        totem.SetCurrentPalette(1);
        // The frame follows s_prayCounter while the player overlaps the totem.
        totem.PaintAFrame(g, 2, s_prayCounter, spr_x-cameraX_, spr_y-cameraY_, 0);

        // The hint is not started in state 48 or during a cinematic.
        if (s_game_player.m_iCurrentState != (48) && !s_isCinematicRunning)
          startHint((17), (6), spr_x, y_, false);
      }
      else
      {
        totem.PaintAFrame(g, 1, 0, spr_x-cameraX_, spr_y-cameraY_, 0);

        // Called every frame that the player is not overlapping the totem.
        stopHint((17));
      }
  }

  public static int getZoneType(int zoneIndex)
  {
    // Low byte of slot 7. The mask keeps the result in 0..255 even when the packed short is
    // negative.
    return s_zones[zoneIndex + 7] & 0xFF;
  }

  public static int getZoneUserData(int i)
  {
    // High byte of slot 7. The 0xFF00 mask drops the sign bits that the short widens with, so
    // (short)0x830D gives 0x83 (131), not a negative value.
    return (s_zones[i + 7] & 0xFF00)>>8;
  }

  // layer of zones for every level
  public static final byte[] ZONES_LAYER  = new byte[]
  {
    -1,
    1,
    2,
    -1,
    3,
    4,
    -1,
    5
  };

  public static int s_trGridWidth;
  public static int s_trGridHeight;
  public static short[] s_trGrid;
  public static short[] s_trGrid_states;
  public static short[] s_triggers;
  public static short[] s_triggers_states;
  public static byte[] s_triggersCollision;
  public static byte[] s_triggersCollisionRT;

  public static void loadZones()
  {
    // -1 means the level has no zone data. s_zones is then left as it is, and the render and
    // update paths only skip when it is null.
    if (ZONES_LAYER[s_currentLevel] == -1)
      return;

    // open zones pack
    Pack_Open("/13");
    byte[] data = Pack_ReadData(ZONES_LAYER[s_currentLevel]);
    Pack_Close();

    // initialize the static grid (for zones)
    s_znGridWidth = (GLLibPlayer.Tileset_GetLayerWidth((3)) / 2048 + 1);
    s_znGridHeight = (GLLibPlayer.Tileset_GetLayerHeight((3)) / 1024 + 1);
    //Grid
    s_znGrid = spCreateGrid(s_znGridWidth, s_znGridHeight, 2048, 1024);

    // allocate zones data
    s_zones = new short[((data.length / 12) * (1 + 1 + 1 + 4 + 1))];

    int zoneIndex = 0;
    // Zone records are a fixed 12 bytes: type at 0, x, y, w, h at 2..8, user data at 10.
    for (int byteOffset = 0; byteOffset < data.length; byteOffset += 12)
    {
      short x, y, w, h;

      // get zone data
      x = Mem_GetShort(data, byteOffset + 2);
      y = Mem_GetShort(data, byteOffset + 4);
      w = Mem_GetShort(data, byteOffset + 6);
      h = Mem_GetShort(data, byteOffset + 8);

      // pre compute data
      s_zones[zoneIndex + 7] = (short)(Mem_GetShort(data, byteOffset + 0) & 0xFF); // type
      s_zones[zoneIndex + 3] = (short)x; // rX0
      s_zones[zoneIndex + 4] = (short)y; // rY0
      s_zones[zoneIndex + 5] = (short)w; // rW
      s_zones[zoneIndex + 6] = (short)h; // rH

      // zone data
      s_zones[zoneIndex + 7] |= (short)((Mem_GetShort(data, byteOffset + 10) & 0xFF) << 8);

      // add zone to the spatial partitioning grid
      spInsertData(s_znGrid, s_zones, zoneIndex, spGetCell(s_znGrid, x + w / 2, y + h / 2));

      // set next zone
      zoneIndex += (1 + 1 + 1 + 4 + 1);
    }
  }

  public static void unLoadZones()
  {
    // delete zones data
    s_zones = null;

    // delete grid
    spDeleteGrid(s_znGrid);
    s_znGrid = null;
  }

  public static void debugZones()
  {
  }

  public static void renderZones(int layer)
  {
    short[] datas = s_spDatas;

    int type;
    int zone;

    // check the current level has zones
    if (s_zones == null)
    {
      return;
    }

    // ask for zones
    int cameraX = GLLibPlayer.Tileset_GetCameraX((3));
    int cameraY = GLLibPlayer.Tileset_GetCameraY((3));
    int numberOfZones = spGetDatas(s_znGrid, cameraX, cameraY, cameraX, cameraY, s_zones);

    switch(layer)
    {
      default:
        break;
      case 0:
        for (int i = 0; i < numberOfZones; ++i)
        {
          // Entries in s_spDatas are zone offsets into s_zones, filled by spGetDatas.
          zone = datas[i];
          type = getZoneType(zone);
          if ((type == (13)) && (getZoneUserData(zone) != 4))
          {
          }
        }
        break;
      // water pools, then waterfalls
      case 2:
        // Pools with user data 3 are painted before any waterfall, so the waterfalls draw over
        // them.
        for (int i = 0; i < numberOfZones; ++i)
        {
          zone = datas[i];
          type = getZoneType(zone);
          if((type == (13)) && (getZoneUserData(zone) == 3))
            fxPaintWaterPool(s_zones[zone + 3] - cameraX, s_zones[zone + 4] - cameraY, s_zones[zone + 5], s_zones[zone + 6]);
        }
        for (int i = 0; i < numberOfZones; ++i)
        {
          zone = datas[i];
          type = getZoneType(zone);
          if (type == (13))
          {
            switch (getZoneUserData(zone))
            {
              case 0: fxPaintWaterfall(s_zones[zone + 3] - cameraX, s_zones[zone + 4] - cameraY, s_zones[zone + 5], s_zones[zone + 6], getZoneUserData(zone));
                break;
              case 5:
              // User data 5 or 6 picks the side-waterfall variant; 5 passes true.
              case 6: fxPaintSideWaterfall(s_zones[zone + 3] - cameraX, s_zones[zone + 4] - cameraY, s_zones[zone + 5], s_zones[zone + 6], getZoneUserData(zone) == 5);
              }
          }
        }
        break;
      case 3:
        // water pools
        for (int i = 0; i < numberOfZones; ++i)
        {
          zone = datas[i];
          type = getZoneType(zone);
          if ((type == (13)) && (getZoneUserData(zone) == 2))
            fxPaintWaterPool(s_zones[zone + 3] - cameraX, s_zones[zone + 4] - cameraY, s_zones[zone + 5], s_zones[zone + 6]);
        }
        break;
      case 4:
        for (int i = 0; i < numberOfZones; ++i)
        {
          zone = datas[i];
          type = getZoneType(zone);
          if ((type == (13)) && (getZoneUserData(zone) == 1))
            fxPaintWaterfall(s_zones[zone + 3] - cameraX, s_zones[zone + 4] - cameraY, s_zones[zone + 5], s_zones[zone + 6], getZoneUserData(zone));
        }
        break;
    }
  }

  public static void updateZones()
  {
    int zone;

    short[] datas = s_spDatas;
    int numberOfZones;

    // check the current level has zones
    if (s_zones == null)
      return;

    // reset
    resetZoneWallClimb();

    // get player bounds
    int x = s_game_player.m_rX0;
    int y = s_game_player.m_rY0;
    int width = s_game_player.m_rX1 - s_game_player.m_rX0;
    int height = s_game_player.m_rY1 - s_game_player.m_rY0;

    // ask for zones on collision and check them
    numberOfZones = spGetDatas(s_znGrid, x, y, x, y, s_zones);
    for (int i = 0; i < numberOfZones; ++i)
    {
      // get next data offset
      zone = datas[i];

      if (comRectIntersectRect(s_zones[zone + 3], s_zones[zone + 4], s_zones[zone + 5], s_zones[zone + 6], x, y, width, height))
        handleZoneCollision(zone);
    }

    // update waterfall particles
    updateWaterfallFx();
  }

  public static void handleZoneCollision(int zone)
  {
    // check zone type
    switch(getZoneType(zone))
    {
      case (10):
        // Switches only once; states 34 and 4 are left alone, so the state is not restarted every
        // frame.
        if (s_game_player.m_iCurrentState != (34) && s_game_player.m_iCurrentState != (4))
          s_game_player.switchState((4));
        break;
      case (11):
        handleZoneWallClimb(zone);
        break;
      // These types need no action on collision. Any unlisted type raises a warning.
      case (12):
        break;

      case (13):
        break;

      case (14):
        break;
      case (15):
        break;
      case (16):
        break;
      default:
        Warning(new StringBuffer().append("ALERT:cGame_Zones.h:727:").append("Zone type not handled : ").append(getZoneType(zone)).toString());
    }
  }

  public static void resetZoneWallClimb()
  {
    s_game_player.unsetFlag((12));

    // Min starts at the layer size and max at 0, so the first qualifying zone always replaces
    // both.
    cEntity.s_playerCanWallClimbLimitXMin = GLLibPlayer.Tileset_GetLayerWidth((3));
    cEntity.s_playerCanWallClimbLimitXMax = 0;

    cEntity.s_playerCanWallClimbLimitYMin = GLLibPlayer.Tileset_GetLayerHeight((3));
    cEntity.s_playerCanWallClimbLimitYMax = 0;
  }

  public static void handleZoneWallClimb(int offset)
  {

    // Pixel y of the player minus 64. For example, with m_y at 300 this gives 236, and a zone
    // whose top is at 200 qualifies.
    int py = Math_FixedPointToInt(s_game_player.m_y) - 64;
    // The zone counts only if its top is at or above that point, or if the player is already in
    // state 16 or 15.
    if ((s_zones[offset + 4] <= py) || (s_game_player.m_iCurrentState == (16) || s_game_player.m_iCurrentState == (15)))
    {
      // extend the wall climb limits with this zone
      s_game_player.setFlag((12));
      if (cEntity.s_playerCanWallClimbLimitXMin > s_zones[offset + 3])
        cEntity.s_playerCanWallClimbLimitXMin = s_zones[offset + 3];
      if (cEntity.s_playerCanWallClimbLimitYMin > s_zones[offset + 4])
        cEntity.s_playerCanWallClimbLimitYMin = s_zones[offset + 4];

      if (cEntity.s_playerCanWallClimbLimitXMax < s_zones[offset + 3] + s_zones[offset + 5])
        cEntity.s_playerCanWallClimbLimitXMax = s_zones[offset + 3] + s_zones[offset + 5];
      if (cEntity.s_playerCanWallClimbLimitYMax < s_zones[offset + 4] + s_zones[offset + 6])
        cEntity.s_playerCanWallClimbLimitYMax = s_zones[offset + 4] + s_zones[offset + 6];
    }
  }

  // layer of triggers for every level
  public static final byte[] TRIGGERS_LAYER  = new byte[]
  {
    -1,
    1,
    2,
    -1,
    3,
    4,
    -1,
    5
  };

  public static int getTriggerType(int index_)
  {
    return s_triggers[index_ + 7];
  }

  public static int getTriggerLink(int index_)
  {
    return s_triggers[index_ + 8];
  }

  // returns the data offset of the record whose id matches the link
  static int findGetObjectFromLink(byte[] buffer, int link)
  {
    int trigger = 0;
    int lim = 0;
    int cam = 0;
    int hint = 0;
    int snd = 0;

    // Always scans from the start, so it must be given the whole pack buffer.
    for (int i = 0; i < buffer.length;)
    {
      switch (Mem_GetShort(buffer, i + 0))
      {
        case (69):
          if (link == Mem_GetShort(buffer, i + 2))
            return hint;
          i += 12;
          hint += 6;
          break;
      case (70):
        if (link == Mem_GetShort(buffer, i + 2))
          return snd;
        i += 8;
        snd += 4;
        break;
        case (33):
          if (link == Mem_GetShort(buffer, i + 2))
            return cam;
          i += 18;
          cam += 7;
          break;
        case (52):
          if (link == Mem_GetShort(buffer, i + 2))
            return lim;
          i += 12;
          lim += 4;
          break;

        case (31):
          if (link == Mem_GetShort(buffer, i + 2))
            return trigger;
          i += 18;
          trigger += 10;
          break;
        default:
          i += 18; // skip other records
          break;
      }
    }

    // not found
    return -1;
  }

  public static void loadTriggers()
  {
    if (TRIGGERS_LAYER[s_currentLevel] == -1)
      return;

    // open triggers pack
    Pack_Open("/9");
    byte[] data = Pack_ReadData(TRIGGERS_LAYER[s_currentLevel]);
    Pack_Close();

    // initialize the static grid (for triggers)
    s_trGridWidth = (GLLibPlayer.Tileset_GetLayerWidth((3)) / 512 + 1);
    s_trGridHeight = (GLLibPlayer.Tileset_GetLayerHeight((3)) / 512 + 1);
    s_trGrid = spCreateGrid(s_trGridWidth, s_trGridHeight, 512, 512);

    // count each kind of record
    int n_trigger = 0;
    int n_lim = 0;
    int n_cam = 0;
    int n_hint = 0;
    int n_snd = 0;
    int n_destructibles = 0;

    initHintData();

    // count
    for (int i = 0; i < data.length;)
    {
      if (Mem_GetShort(data, i + 0) == 31)
      {
        n_trigger++;
        if (Mem_GetShort(data, i + 12) == 5)//trg_type
          n_destructibles++;
        i += 18;
      }
      else   if (Mem_GetShort(data, i + 0) == 52)
      {
        n_lim++;
        i += 12;
      }
      else if (Mem_GetShort(data, i + 0) == 69)
      {
        n_hint++;
        i += 12;
      }
      else if (Mem_GetShort(data, i + 0) == 70)
      {
        n_snd++;
        i += 8;
      }
      else
      {
        n_cam++;
        i += 18;
      }
    }
    s_triggers = new short[(n_trigger * 10)];
    s_triggers_states = new short[(n_trigger * 10)];

    s_limitData = new short[n_lim * (2 + 2)];
    s_cameraData = new short[n_cam * (1 + 2 + 4)]; //7
    s_hintData = new short[n_hint * (2 + 4)];
    s_soundData = new short[n_snd * (4)];

    // Nine ints per destructible. Slot 6 is never written here and stays 0.
    s_destructibles = new int[n_destructibles * 9];

    // process
    int zoneIndex = 0;
    int lim = 0;
    int cam = 0;
    int hint = 0;
    int snd = 0;
    int destr = 0;
    for (int byteOffset = 0; byteOffset < data.length;)
    {
      short x, y, w, h;

      if (Mem_GetShort(data, byteOffset + 0) == 31)
      {
        // get zone data
        x = Mem_GetShort(data, byteOffset + 4);
        y = Mem_GetShort(data, byteOffset + 6);
        w = Mem_GetShort(data, byteOffset + 8);
        h = Mem_GetShort(data, byteOffset + 10);

        // pre compute data
        s_triggers[zoneIndex + 3] = (short)x; // rX0
        s_triggers[zoneIndex + 4] = (short)y; // rY0
        s_triggers[zoneIndex + 5] = (short)w; // rW
        s_triggers[zoneIndex + 6] = (short)h; // rH

        // trigger data
        s_triggers[zoneIndex + 7] = Mem_GetShort(data, byteOffset + 12); // type
        s_triggers[zoneIndex + 8] = Mem_GetShort(data, byteOffset + 14); // _link_

        // For these types the raw link id is replaced by an offset into the typed data array. The
        // offset is -1 if the id was not found.
        if (s_triggers[zoneIndex + 7] == 2 || s_triggers[zoneIndex + 7] == 26)
        {
          s_triggers[zoneIndex + 8] = (short)findGetObjectFromLink(data, s_triggers[zoneIndex + 8]);
        }

        else if (s_triggers[zoneIndex + 7] == 11)
        {
          s_triggers[zoneIndex + 8] = (short)findGetObjectFromLink(data, s_triggers[zoneIndex + 8]);
        }

      else if (s_triggers[zoneIndex + 7] == 18 || s_triggers[zoneIndex + 7] == 19)
        {
          s_triggers[zoneIndex + 8] = (short)findGetObjectFromLink(data, s_triggers[zoneIndex + 8]);
        }
        else if (s_triggers[zoneIndex + 7] == 17)
        {
          s_triggers[zoneIndex + 8] = (short)findGetObjectFromLink(data, s_triggers[zoneIndex + 8]);
        }
        else if (s_triggers[zoneIndex + 7] == 8)
        {
          // Type 8 keeps its starting y in the link slot.
          s_triggers[zoneIndex + 8] = s_triggers[zoneIndex + 4];
        }
        else if (s_triggers[zoneIndex + 7] == 5)
        {
          short hp = Mem_GetShort(data, byteOffset + 12 + 4);
          s_destructibles[0 + destr] = zoneIndex; // "trg"
          s_destructibles[8 + destr] = 0; // "trg_state"
          s_destructibles[1 + destr] = 0; // "spr"
          s_destructibles[2 + destr] = 1200; // "hp"
          s_destructibles[7 + destr] = 2000; // "respawn"
          // The link field overrides the default hp of 1200, and the short at byte 16 overrides
          // the default 2000 in slot 7. In both cases -1 means keep the default.
          if (s_triggers[zoneIndex + 8] != -1)
            s_destructibles[2 + destr] = s_triggers[zoneIndex + 8]; // "hp"
          if(hp != -1)
            s_destructibles[7 + destr] = hp;
          s_destructibles[3 + destr] = 0; // "anim" //set animation to "breakable" by default
          s_destructibles[4 + destr] = y; // "respawnY"
          s_destructibles[5 + destr] = Math_IntToFixedPoint(y); // "respawnYFP"
          // set destructible id
          s_triggers[zoneIndex + 8] = (short)(0 + destr);
          // next data
          destr += 9;
        }
        else if (s_triggers[zoneIndex + 7] == 4)
        {
          // Type 4 is the only type that uses slot 9, filled from the record's byte 2.
          s_triggers[zoneIndex + 9] = Mem_GetShort(data, byteOffset + 2); // flags
        }
        else if (s_triggers[zoneIndex + 7] == 6)
        {
          s_triggers[zoneIndex + 8] = (short)findGetObjectFromLink(data, s_triggers[zoneIndex + 8]);
        }
        // add zone to the spatial partitioning grid
        spInsertData(s_trGrid, s_triggers, zoneIndex, spGetCell(s_trGrid, x + w / 2, y + h / 2));
        // set next zone
        zoneIndex += 10;
        byteOffset += 18;
      }
      else if (Mem_GetShort(data, byteOffset + 0) == 52)
      {
        s_limitData[lim + 0] = Mem_GetShort(data, byteOffset + 4); // id
        s_limitData[lim + 1] = Mem_GetShort(data, byteOffset + 6); // posX
        s_limitData[lim + 2] = Mem_GetShort(data, byteOffset + 8); // sX
        s_limitData[lim + 3] = Mem_GetShort(data, byteOffset + 10); // sY
        lim += 4;
        byteOffset += 12;
      }
      else if( Mem_GetShort(data, byteOffset + 0) == 69)
      {
        s_hintData[hint + 0] = Mem_GetShort(data, byteOffset + 4); // id
        s_hintData[hint + 1] = Mem_GetShort(data, byteOffset + 6); // flags
        // Bytes 8..11 are read as signed bytes, so values above 127 become negative.
        s_hintData[hint + 2] = data[byteOffset + 8];// h0
        s_hintData[hint + 3] = data[byteOffset + 9];// h1
        s_hintData[hint + 4] = data[byteOffset + 10];// h2
        s_hintData[hint + 5] = data[byteOffset + 11];// h3
        hint += 6;
        byteOffset += 12;
      }
      else if( Mem_GetShort(data, byteOffset + 0) == 70)
      {
        // The four sound fields are single signed bytes at 4..7, unlike the short fields of the
        // other records.
        s_soundData[snd + 0] = data[byteOffset + 4]; // id
        s_soundData[snd + 1] = data[byteOffset + 4 + 1]; // flags
        s_soundData[snd + 2] = data[byteOffset + 4 + 2]; // p0
        s_soundData[snd + 3] = data[byteOffset + 4 + 3]; // p1
        snd += 4;
        byteOffset += 8;
      }
      else
      {
        s_cameraData[cam + 0] = Mem_GetShort(data, byteOffset + 4); // id
        s_cameraData[cam + 1] = Mem_GetShort(data, byteOffset + 6); // posX
        s_cameraData[cam + 2] = Mem_GetShort(data, byteOffset + 8); // posY
        s_cameraData[cam + 3] = Mem_GetShort(data, byteOffset + 10); // sX
        s_cameraData[cam + 4] = Mem_GetShort(data, byteOffset + 12); // sY
        s_cameraData[cam + 5] = Mem_GetShort(data, byteOffset + 14); // sW
        s_cameraData[cam + 6] = Mem_GetShort(data, byteOffset + 16); // rF
        cam += 7;
        byteOffset += 18;
      }
    }

    byte[] temp = null;
    temp = null;
    // One byte per trigger slot, so these arrays can be indexed with the same offsets as
    // s_triggers.
    s_triggersCollision = new byte[s_triggers.length];
    s_triggersCollisionRT = new byte[s_triggers.length];

    s_trGrid_states = new short[s_trGrid.length];
    // keep a copy of the initial trigger states to restore later
    try
    {
      GLLib.Mem_ArrayCopy(s_triggers, 0, s_triggers_states, 0, s_triggers_states.length);
      GLLib.Mem_ArrayCopy(s_trGrid, 0, s_trGrid_states, 0, s_trGrid_states.length);
    }
    catch(Exception e)
    {

    }
  }

  public static void unLoadTriggers()
  {
    unloadDestructibles();

    s_triggers = null;
    s_triggersCollision = null;
    s_triggersCollisionRT = null;

    // delete grid
    spDeleteGrid(s_trGrid);
    s_trGrid = null;

    s_trGrid_states = null;
  }


    public static boolean s_isScreenBuffured = false;
    public static boolean s_isGetWeaponMode = false;
    public static boolean s_isCameraLock = false;
    public static boolean s_isFakeCinematic =false;

    public static boolean s_isArachnoidMode=false;

  public static int s_trFloatingPlatformTimer;



  public static void debugTriggers()
  {

  }
}
