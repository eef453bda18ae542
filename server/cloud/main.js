// Cloud Code for the Dratelio Parse backend.
// Loaded by parse-server via the `cloud` option in ../index.js.

// STAND-IN FOR THE PUSH PROVIDER: a notice from one user to another is recorded as a SentPush
// row (fromUser, toUser, type, extra) and delivered to no device.
Parse.Cloud.define('sendPush', async (request) => {
  if (!request.user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'sign in to send a notice');
  }
  const { toUserId, type, extra } = request.params;
  const push = new Parse.Object('SentPush');
  push.set('fromUser', request.user);
  push.set('toUser', Parse.User.createWithoutData(toUserId));
  push.set('type', type);
  if (extra != null) push.set('extra', extra);
  await push.save(null, { useMasterKey: true });
  return 'sent';
});

// PostgreSQL answers two kinds of _User query unlike MongoDB, for which the app was written: a
// query near a point ($nearSphere) comes sorted by distance even when it names its own order, and
// notContainedIn ($nin) never matches a user who lacks the field. Both are asked here as MongoDB
// answers them: the named order wins (the distance only filters), and a missing field matches.
Parse.Cloud.beforeFind(Parse.User, (request) => {
  const json = request.query.toJSON();
  const where = json.where || {};
  const and = [];
  let changed = false;
  for (const key of Object.keys(where)) {
    const c = where[key];
    if (c && c.$nearSphere && c.$maxDistance !== undefined && json.order) {
      const { $nearSphere, $maxDistance, ...rest } = c;
      where[key] = { ...rest, $geoWithin: { $centerSphere: [$nearSphere, $maxDistance] } };
      changed = true;
    }
    if (c && Array.isArray(c.$nin)) {
      const { $nin, ...rest } = where[key];
      and.push({ $or: [{ [key]: { $exists: false } }, { [key]: { $nin } }] });
      where[key] = rest;
      if (Object.keys(rest).length === 0) delete where[key];
      changed = true;
    }
  }
  if (!changed) return request.query;
  if (and.length > 0) where.$and = (where.$and || []).concat(and);
  return Parse.Query.fromJSON('_User', { ...json, where });
});
